/*
 * Data holder for one mapping entry from an OlsonId string to a WinId string.
 */
package com.elvalix.android.mobile.bo;

public class OlsonWinTimeZoneMap {
	public String OlsonId;
	public String WinId;
}
