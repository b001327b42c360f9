package com.elvalix.android.apisdk.models;

import com.elvalix.android.apisdk.ApiAccessException;
import com.google.gson.Gson;

/**
 * Data class to retrieve, set and contain login information that can be used to authenticate user
 * logins with the ElvaLix API
 *
 */
public class WPLogin {
	/**
	 * String containing the administrative WebParticipants profile address for the user
	 */
	public String Address1;

	/**
	 * String containing the administrative WebParticipants profile address for the user
	 */
	public String Address2;

	/**
	 * String containing the administrative WebParticipants profile city name for the user
	 */
	public String City;
	
	/**
	 * String containing the administrative WebParticipants profile country for the user
	 */
	public String Country;

	/**
	 * String containing the administrative WebParticipants profile email address for the user
	 */
	public String Email;

	/**
	 * String containing the administrative WebParticipants profile fax number for the user
	 */
	public String Fax;

	/**
	 * String containing the administrative WebParticipants profile firstname for the user
	 */
	public String FirstName;
	
	/**
	 * String containing the administrative WebParticipants profile last name for the user
	 */
	public String LastName;

	/**
	 * String Login name for the user
	 */
	public String LoginName;
	
	/**
	 * String Password for the user
	 */
	public String Password;

	/**
	 * String containing the administrative WebParticipants profile primary telephone number for the user
	 */
	public String Phone;
	
	/**
	 * String containing the administrative WebParticipants profile state name for the user
	 */
	public String State;
	
	/**
	 * String containing the administrative WebParticipants profile Zip code for the user
	 */
	public String Zip;

	/**
	 * Returns a JSON string serialized form of the data object
	 * @param data
	 * @throws ApiAccessException
	 */
	public static String toJson(WPLogin data) throws ApiAccessException {
		// Password is a public field like the rest, so the JSON returned here contains it as plain
		// text. Null fields are left out. Null input is reported as ApiAccessException.
		try {
			// Validate the input parameter
			if(data == null)
				throw new IllegalArgumentException("data");
			
			// Return a JSON string serialized version of the data object
			return new Gson().toJson(data, WPLogin.class);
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
	public static WPLogin fromJson(String json) throws ApiAccessException {
		// The input must be a JSON object. Fields absent from it stay null, and empty or malformed
		// input is reported as ApiAccessException with the cause attached.
		try {
			// Validate the input parameter
			if(json == null || json.length() <= 0)
				throw new IllegalArgumentException("json cannot be null or empty");
			
			// Return a WPLogin instance that has been de-serialized from the JSON string
			return new Gson().fromJson(json, WPLogin.class);
		} catch (Exception ex) {
			throw new ApiAccessException(ex.getMessage(), ex);
		}
	}	
}
