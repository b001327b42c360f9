package com.elvalix.android.apisdk;

public class ServiceFactory 
{
	// ---------- getClientCorner ----------
	public static IClientCornerService getClientCorner(String accessUrl,
		   String accessId,
		   String accessKey)
	{
		IClientCornerService ret = new StdClientCornerService(accessUrl,
				accessId,
				accessKey);		
		return ret;
	}
	
	// ---------- getClientCorner ----------
	public static IClientCornerService getClientCorner(ApiAccess access)
	{
		IClientCornerService ret = new StdClientCornerService(access);		
		return ret;
	}	
	
	// ---------- getClientAppManager ----------
	public static IClientApplicationService getClientAppManager(String accessUrl,
		   String accessId,
		   String accessKey)
	{
		IClientApplicationService ret = new StdClientApplicationService(accessUrl,
				accessId,
				accessKey);		
		return ret;
	}
	
	// ---------- getClientAppManager ----------
	public static IClientApplicationService getClientAppManager(ApiAccess access)
	{
		IClientApplicationService ret = new StdClientApplicationService(access);		
		return ret;
	}	
	
	// ---------- getEventManagement ----------
	public static IEventManagementService getEventManagement(String accessUrl,
		   String accessId,
		   String accessKey)
	{
		IEventManagementService ret = new StdEventManagementService(accessUrl,
				accessId,
				accessKey);		
		return ret;
	}
	
	// ---------- getEventManagement ----------
	public static IEventManagementService getEventManagement(ApiAccess access)
	{
		IEventManagementService ret = new StdEventManagementService(access);		
		return ret;
	}	
}
