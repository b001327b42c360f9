/*
 * Holds the event to add and the calendar id used when syncing it.
 */
package com.elvalix.android.mobile.tasks;

import com.elvalix.android.mobile.bo.Event;

public class AddEventTaskParam {
	public Event Event;
	public long CalendarId;
}
