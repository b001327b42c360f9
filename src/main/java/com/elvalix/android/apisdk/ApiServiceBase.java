/*
 * Base for service clients: both constructors reject any null setting with
 * IllegalArgumentException naming it, and ensure the URL ends in a slash before storing
 * ApiAccessInfo.
 */
package com.elvalix.android.apisdk;

abstract class ApiServiceBase {

	protected final ApiAccess ApiAccessInfo;

	/**
	 * Adds a slash only when missing, so "x/api" becomes "x/api/" and "x/api/" stays unchanged.
	 */
	private String CheckApiAccessUrl(String inApiAccessUrl) {
		if (!inApiAccessUrl.endsWith("/")) {
			inApiAccessUrl = inApiAccessUrl + "/";
		}
		return inApiAccessUrl;
	}

	ApiServiceBase(final String accessUrl, final String accessId, final String accessKey) {
		if (accessUrl == null)
			throw new IllegalArgumentException("accessUrl");
		if (accessId == null)
			throw new IllegalArgumentException("accessId");
		if (accessKey == null)
			throw new IllegalArgumentException("accessKey");

		this.ApiAccessInfo = new ApiAccess();
		this.ApiAccessInfo.AccessUrl = CheckApiAccessUrl(accessUrl);
		this.ApiAccessInfo.AccessId = accessId;
		this.ApiAccessInfo.AccessKey = accessKey;
	}

	ApiServiceBase(final ApiAccess access) {
		if (access == null)
			throw new IllegalArgumentException("access");
		if (access.AccessUrl == null)
			throw new IllegalArgumentException("access.AccessUrl");
		if (access.AccessId == null)
			throw new IllegalArgumentException("access.AccessId");
		if (access.AccessKey == null)
			throw new IllegalArgumentException("access.AccessKey");

		// Normalizes the caller's object in place and keeps that same instance, so later caller
		// changes to it reach this service.
		access.AccessUrl = CheckApiAccessUrl(access.AccessUrl);
		this.ApiAccessInfo = access;
	}
}
