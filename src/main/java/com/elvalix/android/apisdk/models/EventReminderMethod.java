package com.elvalix.android.apisdk.models;

import com.elvalix.android.apisdk.ApiAccessException;
import com.google.gson.Gson;

/**
 * Data object for Event Reminder Method information
 *
 */
public class EventReminderMethod {
	/**
	 * eEventReminderMethod that uniquely identifies the type of reminder method
	 */
	public eEventReminderMethod Id;
	
	/**
	 * String that identifies instructions for setting up a reminder with this method
	 */
	public String Instruction;
	
	/**
	 * Integer that identifies the maximum number of recipients for this method
	 */
	public int MaxNumPerRecipient;
	
	/**
	 * Integer that identifies the minimum number of minutes before event that a reminder can be scheduled
	 */
	public int MinutesBeforeEvent;
	
	/**
	 * String that contains the name of the reminder method
	 */
	public String Name;
	
	/**
	 * Returns a JSON string serialized form of the data object
	 * @param data
	 * @throws ApiAccessException
	 */
	public static String toJson(EventReminderMethod[] data) throws ApiAccessException {
		// Serializes an array of methods. An empty array gives "[]", and null input is reported as
		// ApiAccessException.
		try {
			// Validate the input parameter
			if(data == null)
				throw new IllegalArgumentException("data");
			
			// Return a JSON string serialized version of the data object
			return new Gson().toJson(data, EventReminderMethod[].class);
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
	public static EventReminderMethod[] fromJson(String json) throws ApiAccessException {
		// Expects a JSON array. A single object, malformed text or empty input ends as
		// ApiAccessException. Missing int fields such as MaxNumPerRecipient stay 0.
		try {
			// Validate the input parameter
			if(json == null || json.length() <= 0)
				throw new IllegalArgumentException("json cannot be null or empty");
			
			// Return an EventReminderMethod array that has been de-serialized from the JSON string
			return new Gson().fromJson(json, EventReminderMethod[].class);
		} catch (Exception ex) {
			throw new ApiAccessException(ex.getMessage(), ex);
		}
	}	
}
