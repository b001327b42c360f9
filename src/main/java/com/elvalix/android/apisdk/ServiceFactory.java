/*
 * Creates the service objects for the client-corner, client-application and event-management APIs.
 * Each service has two overloads: one takes the access URL, id and key as separate strings, and
 * the other takes an ApiAccess holder. Both pass their arguments straight to the matching Std
 * constructor.
 */
package com.elvalix.android.apisdk;

public class ServiceFactory 
{
	// ---------- getClientCorner ----------
	public static IClientCornerService getClientCorner(String accessUrl,
		   String accessId,
		   String accessKey)
	{
		// Builds a new instance on every call and caches nothing, so two calls give two
		// independent service objects.
		return new StdClientCornerService(accessUrl,
				accessId,
				accessKey);		
	}
	
	// ---------- getClientCorner ----------
	public static IClientCornerService getClientCorner(ApiAccess access)
	{
		return new StdClientCornerService(access);		
	}	
	
	// ---------- getClientAppManager ----------
	public static IClientApplicationService getClientAppManager(String accessUrl,
		   String accessId,
		   String accessKey)
	{
		return new StdClientApplicationService(accessUrl,
				accessId,
				accessKey);		
	}
	
	// ---------- getClientAppManager ----------
	public static IClientApplicationService getClientAppManager(ApiAccess access)
	{
		return new StdClientApplicationService(access);		
	}	
	
	// ---------- getEventManagement ----------
	public static IEventManagementService getEventManagement(String accessUrl,
		   String accessId,
		   String accessKey)
	{
		return new StdEventManagementService(accessUrl,
				accessId,
				accessKey);		
	}
	
	// ---------- getEventManagement ----------
	public static IEventManagementService getEventManagement(ApiAccess access)
	{
		return new StdEventManagementService(access);		
	}	
}
