package com.elvalix.android.apisdk.models;

/**
 * Data class to contain information about client applications
 *
 */
public class ClientApplication {
	/**
	 * Integer id for the client application
	 */
	public int ApplicationID;
	
	/**
	 * String that contains a description of the client application
	 */
	public String Description;
	
	/**
	 * String that contains a url to a public place where the client application can be downloaded
	 */
	public String InformationUrl;

	/**
	 * String to identify the client application by name
	 */
	public String Name;
	
	/**
	 * String to identify the client application by short name (no spaces)
	 */
	public String ShortName;
	
	/**
	 * ClientAppVersion[] array containing version information about the client application
	 */
	public ClientAppVersion[] Versions;

	
}
