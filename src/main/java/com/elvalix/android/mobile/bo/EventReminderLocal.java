package com.elvalix.android.mobile.bo;

import com.elvalix.android.apisdk.models.EventReminder;

import java.util.Calendar;

/** Container for an event reminder with its time converted to the local time zone */
public class EventReminderLocal {
	public EventReminder Reminder;
	/**
	 * This class does no conversion itself. The caller fills LocalTime to match Reminder.
	 */
	public Calendar LocalTime;  
}
