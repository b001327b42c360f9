package com.elvalix.android.apisdk.models;

import com.elvalix.android.apisdk.ApiAccessException;
import com.google.gson.Gson;

/**
 * Data object for Web Echo Meeting information for a Conference Event
 *
 */
public class WebEchoMeeting {
	/**
	 * String containing the WebEcho conference number associated with the WebEchoMeeting
	 */
	public String ConferenceNumber;
	
	/**
	 * String holding the guest passcode that is used by the guest participants for this conference
	 */
	public String GuestPin;
	
	/**
	 * String holding the conference leader passcode used for customer support calls
	 */
	public String LeaderPin;

	/**
	 * eWebEchoVersion that holds the Web Echo version for the WebEchoMeeting
	 */
	public eWebEchoVersion Version;

	/**
	 * Returns a JSON string serialized form of the data object
	 * @param data
	 * @throws ApiAccessException
	 */
	public static String toJson(WebEchoMeeting data) throws ApiAccessException {
		// Version is written by the default Gson along with the pin strings, and null fields are
		// left out. Null input is reported as ApiAccessException.
		try {
			// Validate the input parameter
			if(data == null)
				throw new IllegalArgumentException("data");
			
			// Return a JSON string serialized version of the data object
			return new Gson().toJson(data, WebEchoMeeting.class);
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
	public static WebEchoMeeting fromJson(String json) throws ApiAccessException {
		// Empty input is rejected before parsing. Malformed JSON, or a Version value Gson cannot
		// map, comes back as ApiAccessException.
		try {
			// Validate the input parameter
			if(json == null || json.length() <= 0)
				throw new IllegalArgumentException("json cannot be null or empty");
			
			// Return a WebEchoMeeting instance that has been de-serialized from the JSON string
			return new Gson().fromJson(json, WebEchoMeeting.class);
		} catch (Exception ex) {
			throw new ApiAccessException(ex.getMessage(), ex);
		}
	}	
	
}
