/*
 * Carries the fields of one event to update, with dates and times held as strings. It also
 * inherits RequestBase's Signature, AccessId and QueryHash.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.eEventStatus;

import java.util.UUID;

class UpdateEventRequest extends RequestBase
{
	public String EventId;
	public String ConferenceDate;
	public int ConfDuration;
	public String ConferenceSubject;
	public String ConferenceDetails;
	public String OwnerName;
	public String OwnerPhone;
	public String OwnerEmail;
	public eEventStatus StatusID;
	public String TimezoneName;
	public String LastModified;
	public String LastModifiedBy;
	public boolean HasWebEcho;
	public UUID iCalendarID;
	public boolean RequiresPasscode;
	public String GuestPasscode;
	public boolean RegRequired;
}
