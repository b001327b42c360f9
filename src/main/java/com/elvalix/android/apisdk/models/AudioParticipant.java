package com.elvalix.android.apisdk.models;

import com.elvalix.android.apisdk.ApiAccessException;
import com.google.gson.Gson;

/**
 * Data object containing a Conference America audio participant for audio call data records
 *
 */
public class AudioParticipant {
	/**
	 * String to hold the participants Automatic Number Identification digits, used for billing and identification
	 */
	public String ANI;
	
	/**
	 * String to hold the time that the participant joined the audio conference
	 */
	public String ConnectTime;
	
	/**
	 * String to hold the participants Dialed Number Identification digits, used for billing
	 */
	public String DNIS;
	
	/**
	 * String to hold the time that the participant left the audio conference
	 */
	public String DisconnectTime;
	
	/**
	 * String to hold the first name of the participant
	 */
	public String FirstName;
	
	/**
	 * String that uniquely identifies the audio participant associated with an audio call data record
	 */
	public String Id;
	
	/**
	 * String to hold the last name of the participant
	 */
	public String LastName;
	
	/**
	 * The Conference America participants account number used to track the participant in reports and billing
	 */
	public String PIN;
	
	/**
	 * String to hold the phone number associated with the participant
	 */
	public String Phone;
	
	/**
	 * Integer to hold the number of minutes the participant spent in the audio conference
	 */
	public int TotalMinutes;
	
	/**
	 * Returns the full name for the audio participant
	 */
	public String getFullName() {
		// Builds "Last, First". With LastName "Smith" and an empty FirstName this gives "Smith, ",
		// which the next check trims. A null LastName gives the first name alone.
		String fullName = (LastName == null ? "" : LastName + ", ") + (FirstName == null ? "" : FirstName);
		// The string ends with ", " only when FirstName is empty or null. The separator is then
		// cut off, so the example becomes "Smith".
		if(fullName.endsWith(", "))
			fullName = fullName.substring(0, fullName.length() - 2);
		return fullName;
	}

	/**
	 * Returns a JSON string serialized form of the data object
	 * @param data
	 * @throws ApiAccessException
	 */
	public static String toJson(AudioParticipant data) throws ApiAccessException {
		// Every failure, including the null check below, leaves as ApiAccessException carrying the
		// original message and cause. A fresh default Gson omits null fields from the output.
		try {
			// Validate the input parameter
			if(data == null)
				throw new IllegalArgumentException("data");
			
			// Return a JSON string serialized version of the data object
			return new Gson().toJson(data, AudioParticipant.class);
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
	public static AudioParticipant fromJson(String json) throws ApiAccessException {
		// An empty string is rejected before Gson sees it. Malformed JSON or a type mismatch from
		// Gson is wrapped the same way as the null check.
		try {
			// Validate the input parameter
			if(json == null || json.length() <= 0)
				throw new IllegalArgumentException("json cannot be null or empty");
			
			// Return an AudioParticipant instance that has been de-serialized from the JSON string
			return new Gson().fromJson(json, AudioParticipant.class);
		} catch (Exception ex) {
			throw new ApiAccessException(ex.getMessage(), ex);
		}
	}	
}
