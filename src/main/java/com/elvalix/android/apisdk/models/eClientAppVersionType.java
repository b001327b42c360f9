package com.elvalix.android.apisdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * Defines different possible Types that a client application version can have
 *
 */
public enum eClientAppVersionType {
	/**
	 * The client application version is considered a stable release
	 */
	@SerializedName("0") Release,
	
	/**
	 * The client application version is not considered stable and should only be used for testing
	 */
	@SerializedName("1") Beta,
	
	/**
	 * The client application version is of an unknown Type
	 */
	@SerializedName("2") Unknown;
}
