package com.elvalix.android.apisdk.models;

import com.elvalix.android.apisdk.ApiAccessException;
import com.google.gson.Gson;

/**
 * Data object for Event Reminder information for an Event
 *
 */
public class EventReminder {
	/**
	 * String that identifies who (the user id)  the reminder was created by 
	 */
	public String CreatedBy;
	
	/**
	 * String that identifies the date and time that the reminder was created by the system
	 */
	public String CreatedOn;
	
	/**
	 * String that identifies the recipients email address
	 */
	public String EmailAddress;
	
	/**
	 * String that identifies the event this reminder is associated with
	 */
	public String EventId;
	
	/**
	 * String that identifies the recipients name, null recipient (system user) or attendee name
	 */
	public String FirstName;
	
	/**
	 * String that identifies the recipients last name, null recipient (system user) or attendee name
	 */
	public String LastName;
	
	/**
	 * int that identifies the minutes before event that a reminder should be sent
	 */
	public int MinutesBeforeEvent;
	
	/**
	 * String that identifies who (the user id)  the reminder was  modified by 
	 */
	public String ModifiedBy;
	
	/**
	 * String that identifies the date and time that the reminder was modified by the system 
	 */
	public String ModifiedOn;
	
	/**
	 * String that identifies the recipients organization, null recipient (system user) or attendee organization
	 */
	public String Organization;
	
	/**
	 * String that uniquely identifies the participant if the reminder is associated with a participant record
	 */
	public String ParticipantId;
	
	/**
	 * String that identifies the recipients phone number
	 */
	public String PhoneNumber;
	
	/**
	 * String that identifies the recipients fax number, if this is the type of reminder
	 */
	public String PhoneNumber2;
	
	/**
	 * String that uniquely identifies the reminder for the data object
	 */
	public String ReminderId;
	
	/**
	 * eEventReminderMethod that identifies the end point method for the reminder 
	 */
	public eEventReminderMethod ReminderMethod;
	
	/**
	 * eEventReminderType that identifies the Types for a reminder 
	 */
	public eEventReminderType ReminderType;
	
	/**
	 * eEventReminderStatus that identifies the status for the reminder
	 */
	public eEventReminderStatus Status;

	/**
	 * Returns a JSON string serialized form of the data object
	 * @param data
	 * @throws ApiAccessException
	 */
	public static String toJson(EventReminder[] data) throws ApiAccessException {
		// Works on whole arrays, matching the EventTransaction.Reminders field. An empty array
		// serializes to "[]". A null array is rejected and reported as ApiAccessException.
		try {
			// Validate the input parameter
			if(data == null)
				throw new IllegalArgumentException("data");
			
			// Return a JSON string serialized version of the data object
			return new Gson().toJson(data, EventReminder[].class);
		} catch (Exception ex) {
			throw new ApiAccessException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns a new instance of the class based on a parameter containing a JSON string serialized
	 * instance of the data object
	 * @param json
	 * @return
	 * @throws ApiAccessException
	 */
	public static EventReminder[] fromJson(String json) throws ApiAccessException {
		// The input must be a JSON array. "[]" yields an empty array, while a single object or
		// malformed text makes Gson throw, and that is rewrapped as ApiAccessException. Int fields
		// such as MinutesBeforeEvent that are missing from the JSON stay 0.
		try {
			// Validate the input parameter
			if(json == null || json.length() <= 0)
				throw new IllegalArgumentException("json cannot be null or empty");
			
			// Return an EventReminder array that has been de-serialized from the JSON string
			return new Gson().fromJson(json, EventReminder[].class);
		} catch (Exception ex) {
			throw new ApiAccessException(ex.getMessage(), ex);
		}
	}	
}
