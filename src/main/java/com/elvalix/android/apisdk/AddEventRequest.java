/*
 * Request payload describing a new event: timezone, creator, subject, details, date and duration,
 * passcodes, type and status enums, calendar UUID, owner contact details, reminders and the leader
 * it belongs to.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.EventReminder;
import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.apisdk.models.eEventType;

import java.util.UUID;

class AddEventRequest extends RequestBase {

	String TimezoneName;

	String CreateBy;

	String CreateDate;

	String ConferenceSubject;

	String ConferenceDetails;

	String ConferenceDate;

	/**
	 * A primitive int, so it is 0 when never assigned, while the String fields stay null.
	 */
	int ConfDuration;

	boolean RequiresPasscode;

	eEventType ConfType;

	String LeaderPasscode;

	eEventStatus StatusID;

	boolean RegRequired;

	boolean HasWebEcho;

	UUID iCalendarID;

	EventReminder[] Reminders;

	String GuestPasscode;

	String OwnerEmail;

	String OwnerName;

	String OwnerPhone;

	String LeaderId;
}
