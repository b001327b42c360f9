package com.elvalix.android.apisdk.models;

/**
 * Data object containing a Conference America web participant application account information
 *
 */
public class WPAppAccount {
	/**
	 * String holding the users web participant account id for the application related to the direct Url
	 */
	public String AccountId;
	
	/**
	 * String holding the users access level within the organization that the user belongs to
	 * Accelerated Services = Administrator 
	 * Accelerated Premim Services = Premium Adminstrator 
	 * Accelerated Services = Demo Administrator 
	 * Accelerated Premim Services = Demo Premium Adminstrator 
	 */
	public String AccountLevel;

	/**
	 * String holding the user department for the user that owns the web participant account
	 */
	public String Department;
	
	/**
	 * String holding the authenticating url that can be used to directly go to the webconferencing features 
	 * of the application without logging in if the user is already logged in
	 */
	public String DirectUrl;
	
	/**
	 * String holding the Leader Id that owns the web participant application account if know
	 */
	public String LeaderId;

	/**
	 * String holding the name associated with the web participant account owner
	 */
	public String Name;
	
	/**
	 * String holding the organization name for the organization that owns the web participant application account
	 */
	public String Organization;
	
	/**
	 * String holding the organization Id that owns the web participant application account if known
	 */
	public String OrganizationId;

}
