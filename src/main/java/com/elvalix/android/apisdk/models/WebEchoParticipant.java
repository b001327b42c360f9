package com.elvalix.android.apisdk.models;

/**
 * @exclude
 * Data object containing a Conference America Web Echo participant for Web Echo call data records
 *
 */
public class WebEchoParticipant {
	/**
	 * String to hold the time that the participant joined the web conference
	 */
	public String ConnectTime;
	
	/**
	 * String to hold the time that the participant left the web conference
	 */
	public String DisconnectTime;
	
	/**
	 * String to hold the name of the web participant
	 */
	public String FullName;

	/**
	 * String that uniquely identifies the web participant associated with a Web Echo call data record
	 */
	public String Id;
	
	/**
	 * Integer to hold the number of minutes the participant spent in the web conference
	 */
	public int TotalMinutes;
	
	/**
	 * Returns the first name for the web participant
	 */
	public String getFirstName() {
		// Declare variables for parsing the participant name
		String[] pName;
		// FullName is read as "Last, First", so "Doe, Jane" gives "Jane". Without comma plus
		// space, as in "Doe,Jane" or "Jane Doe", the whole string is the first name.
		String firstName = "";
		
		// If a participant name has been provided then parse the first name
		if( FullName != null && FullName.length() > 0) {
			// Split the participant name by ", "
			pName = FullName.split(", ");
			// If there are multiple parts then the first name will be the second part
			if(pName.length > 1)
				firstName = pName[1];
			else
				// Else the participant only provided a single part for the name, use it
				if(pName.length > 0)
					firstName = pName[0];			
		}
		
		// Return the first name
		return firstName;
	}
	
	/**
	 * Returns the last name for the web participant
	 */
	public String getLastName() {
		// Declare variables for parsing the participant name
		String[] pName;
		// The part before ", " is the last name, so "Doe, Jane" gives "Doe". A single-part name
		// returns the same string as getFirstName.
		String lastName = "";
		
		// If a participant name has been provided then parse the last name
		if( FullName != null && FullName.length() > 0) {
			// Split the participant name by ", "
			pName = FullName.split(", ");
			// If there are multiple parts then the last name will be the first part
			if(pName.length > 1)
				lastName = pName[0];
			else
				// Else the participant only provided a single part for the name, use it
				if(pName.length > 0)
					lastName = pName[0];			
		}
		
		// Return the last name
		return lastName;
	}
}
