package com.elvalix.android.apisdk;

/**
 * Serialization types for data returned by requests
 *
 */
public enum eSerializationType {
	/**
	 * Request should return XML serialized data
	 */
	Xml,
	
	/**
	 * Request should return JSON serialized data
	 */
	Json
}
