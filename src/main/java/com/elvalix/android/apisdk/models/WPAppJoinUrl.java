package com.elvalix.android.apisdk.models;

import com.elvalix.android.apisdk.ApiAccessException;
import com.google.gson.Gson;

/**
 * Data object containing a Conference America web participant join URL data
 *
 */
public class WPAppJoinUrl {
	/**
	 * Integer Id for the web participant application for which the URL is associated
	 */
	public short ApplicationID;

	/**
	 * String containing the guest URL for joining the web conference
	 */
	public String GuestUrl;
	
	/**
	 * String containing the leaders URL for joining the web conference
	 */
	public String LeaderUrl;
	
	/**
	 * Returns a JSON string serialized form of the data object
	 * @param data
	 * @throws ApiAccessException
	 */
	public static String toJson(WPAppJoinUrl[] data) throws ApiAccessException {
		// Handles an array of join URLs, the form used by EventLeader.AppJoinUrls. Null input is
		// reported as ApiAccessException.
		try {
			// Validate the input parameter
			if(data == null)
				throw new IllegalArgumentException("data");
			
			// Return a JSON string serialized version of the data object
			return new Gson().toJson(data, WPAppJoinUrl[].class);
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
	public static WPAppJoinUrl[] fromJson(String json) throws ApiAccessException {
		// Expects a JSON array. "[]" gives an empty array, and any other failure is wrapped as
		// ApiAccessException.
		try {
			// Validate the input parameter
			if(json == null || json.length() <= 0)
				throw new IllegalArgumentException("json cannot be null or empty");
			
			// Return a WPAppJoinUrl array that has been de-serialized from the JSON string
			return new Gson().fromJson(json, WPAppJoinUrl[].class);
		} catch (Exception ex) {
			throw new ApiAccessException(ex.getMessage(), ex);
		}
	}
}
