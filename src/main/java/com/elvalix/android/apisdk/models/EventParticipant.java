package com.elvalix.android.apisdk.models;

/**
 * Data object for Conference America participant information for an event
 *
 */
public class EventParticipant {
	/**
	 * String identifying the participants street address line 1, includes any important address
	 * details like Suite #
	 */
	public String Address1;
	
	/**
	 * String identifying the participants street address line 2, includes any important address
	 * details like Mail Stop
	 */
	public String Address2;

	/**
	 * String identifying the participants street address line 3, a third line was added to help with foreign
	 * address that require it
	 */
	public String Address3;
	
	/**
	 * String identifying the participants address city name
	 */
	public String City;

	/**
	 * String identifying the participants contact person (might be an assistant)
	 */
	public String ContactPerson;
	
	/**
	 * String identifying the participants address country name
	 */
	public String Country;
	
	/**
	 * String identifying the participants email address
	 */
	public String Email;
	
	/**
	 * String identifying the participants fax number
	 */
	public String Fax;
	
	/**
	 * String identifying the participants first and middle names, if set
	 */
	public String FirstName;
	
	/**
	 * String identifying the participants last name
	 */
	public String LastName;
	
	/**
	 * String identifying the participants organization name
	 */
	public String Organization;
	
	/**
	 * String identifying the participants Conference America PIN
	 */
	public String PIN;
	
	/**
	 * String that uniquely identifies the participant for the data object
	 */
	public String ParticipantId;
	
	/**
	 * String identifying the participants primary telephone number
	 */
	public String Phone1;
	
	/**
	 * String identifying the participants secondary telephone number
	 */
	public String Phone2;
	
	/**
	 * String identifying the participants address state name
	 */
	public String State;

	/**
	 * String identifying the participants address zip code
	 */
	public String Zip;
	
	/**
	 * Returns the full name for the participant
	 */
	public String getFullName() {
		// Gives "Last, First", for example "Doe, Jane".
		String fullName = LastName + ", " + (FirstName == null ? "" : FirstName);
		// Only an empty or null FirstName leaves a trailing ", ". It is then cut off, turning
		// "Doe, " into "Doe".
		if(fullName.endsWith(", "))
			fullName = fullName.substring(0, fullName.length() - 2);
		return fullName;
	}
}
