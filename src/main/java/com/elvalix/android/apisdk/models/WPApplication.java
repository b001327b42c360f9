package com.elvalix.android.apisdk.models;

import com.elvalix.android.apisdk.ApiAccessException;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Data object containing a Conference America web participant application information
 *
 */
public class WPApplication {
	
	/**
	 * String constant defining the "action" url parameter for the user of application directUrls of the form
	 * "https://app.example/profile/index.html?action={action}"
	 */
	public static final String ActionParameter = "action";

	/**
	 * WPAppAccount[] array holding the details about the accounts related to the webconferencing application
	 */
	public WPAppAccount[] Accounts;
	
	/**
	 * String[] array containing a list of the authenticator actions defined for this application
	 */
	public String[] Actions;
	
	/**
	 * Integer holding the application id for the application
	 */
	public short ApplicationID;

	/**
	 * String holding the url used for connecting to the application through an authenticating Url
	 */
	public String ApplicationUrl;
	
	/**
	 * String holding a short description about the application and how it can be used
	 */
	public String Description;

	/**
	 * String holding the unique identification string for the application
	 */
	public String Title;

	/**
	 * Returns a JSON string serialized form of the data object
	 * @param data
	 * @throws ApiAccessException
	 */
	public static String toJson(WPApplication[] data) throws ApiAccessException {
		// Serializes the whole array, including each application's Accounts and Actions. Null
		// fields are omitted, and null input is reported as ApiAccessException.
		try {
			// Validate the input parameter
			if(data == null)
				throw new IllegalArgumentException("data");
			
			// Return a JSON string serialized version of the data object
			return new Gson().toJson(data, WPApplication[].class);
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
	public static WPApplication[] fromJson(String json) throws ApiAccessException {
		// Expects a JSON array. Empty or malformed input ends as ApiAccessException.
		try {
			// Validate the input parameter
			if(json == null || json.length() <= 0)
				throw new IllegalArgumentException("json cannot be null or empty");
			
			// Return a WPApplication array that has been de-serialized from the JSON string
			return new Gson().fromJson(json, WPApplication[].class);
		} catch (Exception ex) {
			throw new ApiAccessException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns a boolean indicating if a WPApplication array has access to a specific application
	 * @param applications
	 * @param appId
	 * @return true if the app id has a value association with one or more direct Urls
	 */
	public static boolean hasApplication(List<WPApplication> applications, short appId) {
		// Validate the input parameters
		if(applications != null && eWPApplicationID.isValidApplication(appId)) {
			// Loop through the list of WPApplication data objects, look for one with a matching App id,
			// then look for associated DirectUrls
			int length = applications.size();
			// A null list, or an id rejected by eWPApplicationID.isValidApplication, returns false
			// without scanning.
			WPApplication app;
			for(int i = 0; i < length; i++) {
				// Check if the current application is the correct one, if not then continue checking
				app = applications.get(i);
				// When an application matches but has no usable account, the scan goes on, so a
				// later entry with the same id can still return true.
				if(app.ApplicationID == appId) {
					// The proper application object has been located, look for associated accounts with
					// direct Url's, exit when the first associated account is found
					for(int j = 0; app.Accounts != null && j < app.Accounts.length; j++) {
						// Null and empty DirectUrl both count as absent. The first non-empty one
						// returns true at once.
						if(app.Accounts[j].DirectUrl != null && app.Accounts[j].DirectUrl.length() > 0)
							return true;
					}
				}
			}
		}
		
		// Return false
		return false;
	}
	
	/**
	 * Returns a List<WPAppAccount> object with the accounts associate with a specific WebParticipants Application
	 * @param applications
	 * @param appId
	 * @return List<WPAppAccount> with any accounts associated with the application ID
	 */
	public static List<WPAppAccount> getAppAccounts(WPApplication[] applications, short appId) {
		// Declare the output variable
		List<WPAppAccount> ret = new ArrayList<WPAppAccount>();
		
		// Validate the input parameters
		if(applications != null && eWPApplicationID.isValidApplication(appId)) {
			// Loop through the list of WPApplication data objects, look for one with a matching App id,
			// then collect its accounts
			int length = applications.length;
			// The list returned is never null: a null array, an invalid id or no match all give an
			// empty list.
			WPApplication app;
			for(int i = 0; i < length; i++) {
				// Check if the current application is the correct one, if not then continue checking
				app = applications[i];
				// Only the first application whose id matches contributes accounts; later entries
				// with the same id are ignored.
				if(app.ApplicationID == appId) {
					// The proper application object has been located, add all associated accounts
					for(int j = 0; app.Accounts != null && j < app.Accounts.length; j++) {
						// The account objects themselves are added, not copies, so changes made
						// through the list show in the array.
						ret.add(app.Accounts[j]);
					}
					
					// Accounts added so return them
					return ret;
				}
			}
		}
		
		// Return the list of accounts for the application
		return ret;
	}
}
