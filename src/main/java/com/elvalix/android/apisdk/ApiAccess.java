/*
 * Mutable holder of the endpoint URL, access id and access key.
 */
package com.elvalix.android.apisdk;

public class ApiAccess {

	public String AccessUrl;

	public String AccessId;

	public String AccessKey;
}
