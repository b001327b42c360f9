package com.elvalix.android.apisdk.models;

import android.text.Html;

import com.elvalix.android.apisdk.ApiAccessException;
import com.google.gson.Gson;

/**
 * Data object for Leader information for an event
 *
 */
public class EventLeader {
	/**
	 * WPAppJoinUrl[] array that contains URLs used by different applications to join the event
	 */
	public WPAppJoinUrl[] AppJoinUrls;
	
	/**
	 * String containing the Conference America conference number associated with this event
	 */
	public String ConferenceNumber;
	
	/**
	 * String identifying the conference leaders email address
	 */
	public String Email;
	
	/**
	 * String identifying the conference leaders fax number
	 */
	public String Fax;
	
	/**
	 * String holding the guest passcode that is used by the guest participants for this conference
	 */
	public String GuestPasscode;
	
	/**
	 * String identifying the Conference America id for the conference leader
	 */
	public String LeaderId;
	
	/**
	 * String holding the conference leader passcode used for customer support calls
	 */
	public String LeaderPasscode;

	/**
	 * String that contains a hash of the MeetMe or conference number with one of the "birthbay names" that identifies
	 * the number that users must call for this conference call, spaces should not be included in the hash
	 * and formatting should be removed from the hash (ex. (800) 123-4567 by Tom would be 888123tom)
	 */
	public String MeetMeBrNameHash;
	
	/**
	 * String identifying a numbers that participants can call to attend this conference
	 */
	public String MeetMeNbr;
	
	/**
	 * String identifying the conference leaders name
	 */
	public String Name;
	
	/**
	 * String identifying the conference leaders organization name
	 */
	public String Organization;
	
	/**
	 * String identifying the conference leaders primary telephone number
	 */
	public String Phone1;
	
	/**
	 * String identifying the conference leaders secondary telephone number
	 */
	public String Phone2;
	
	/**
	 * String that contains a hash of the toll free number with one of the "birthbay names" that identifies
	 * which toll free numbers users must call for this conference call, spaces should not be included in the hash
	 * and formatting should be removed from the hash (ex. (800) 123-4567 by Tom would be 888123tom)
	 */
	public String TollFreeBrNameHash;
	
	/**
	 * String identifying the toll free number that the conference leader had a conference for
	 */
	public String TollFreeNbr;	
	
	/**
	 * WebEchoMeeting that holds data about Web Conferences associated with the event
	 */
	public WebEchoMeeting WEMeeting;

	/**
	 * Removes html tags from the data object strings
	 * @param leader
	 */
	@SuppressWarnings("deprecation")
	public static EventLeader fromHtml(EventLeader leader) {
		// Rewrites Name and Organization in place, decoding HTML entities and dropping tags, and
		// returns the same instance it was given.
		if(leader == null)
			throw new IllegalArgumentException("eventTran");
		
		// Fix up the leader strings
		if(leader.Name != null)
			leader.Name = Html.fromHtml(leader.Name).toString();
		// Only these two strings are converted; numbers, passcodes and hashes are left as
		// received.
		if(leader.Organization != null)
			leader.Organization = Html.fromHtml(leader.Organization).toString();
		
		// Return the updated instance
		return leader;
	}
	
	/**
	 * Returns the first name of the leader
	 */
	public String getFirstName() {
		// Declare variables for parsing the name
		String[] pName;
		// Splits on single spaces and takes the first part, so "Jane Doe" gives "Jane". A one-word
		// name such as "Jane" is returned whole. A name made only of spaces splits to an empty
		// array, so the result stays empty.
		String firstName = "";
		
		// If a leader name has been provided then parse the first name
		if(Name != null && Name.length() > 0) {
			// Split the leader name by spaces
			pName = Name.split(" ");
			// If there are multiple parts then the first name will be the first part
			if(pName.length > 1)
				firstName = pName[0];
			else
				// Else use default value of the entire string representing the first name
				if(pName.length > 0)
					firstName = pName[0];			
		}
		
		// Return the first name
		return firstName;
	}
	
	/**
	 * Returns the last name of the leader
	 */
	public String getLastName() {
		// Declare variables for parsing the name
		String[] pName;
		// Takes the last space-separated part, so "Mary Ann Doe" gives "Doe". A one-word name is
		// returned whole, so first and last name are then equal.
		String lastName = "";
		
		// If a leader name has been provided then parse the last name
		if(Name != null && Name.length() > 0) {
			// Split the leader name by spaces
			pName = Name.split(" ");
			// If there are multiple parts then the last name will be the last part
			if(pName.length > 1)
				lastName = pName[pName.length - 1];
			else
				// Else use default value of the entire string representing the last name
				if(pName.length > 0)
					lastName = pName[0];			
		}
		
		// Return the last name
		return lastName;
	}
	
	/**
	 * Returns a JSON string serialized form of the data object
	 * @param data
	 * @throws ApiAccessException
	 */
	public static String toJson(EventLeader data) throws ApiAccessException {
		// Nested AppJoinUrls and WEMeeting are written by the same default Gson, and null fields
		// are omitted.
		try {
			// Validate the input parameter
			if(data == null)
				throw new IllegalArgumentException("data");
			
			// Return a JSON string serialized version of the data object
			return new Gson().toJson(data, EventLeader.class);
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
	public static EventLeader fromJson(String json) throws ApiAccessException {
		// The result is not passed through fromHtml, so Name and Organization keep any HTML they
		// arrived with.
		try {
			// Validate the input parameter
			if(json == null || json.length() <= 0)
				throw new IllegalArgumentException("json cannot be null or empty");
			
			// Return an EventLeader instance that has been de-serialized from the JSON string
			return new Gson().fromJson(json, EventLeader.class);
		} catch (Exception ex) {
			throw new ApiAccessException(ex.getMessage(), ex);
		}
	}	
}
