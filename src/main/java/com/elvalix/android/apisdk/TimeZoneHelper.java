/*
 * Maps Olson time-zone IDs, such as Europe/Paris, to Windows time-zone names, such as Romance
 * Standard Time. getOlson2WinMapping refills one static table on each call and returns that same
 * table. Every caller therefore shares a single instance, and no other lookup state exists.
 */
package com.elvalix.android.apisdk;

import java.util.Hashtable;

public class TimeZoneHelper 
{
	/**
	 * Shared static table; it stays empty until getOlson2WinMapping first runs, and it is rebuilt
	 * each time that method is called.
	 */
	static final Hashtable<String, String> _tzMapping = new Hashtable<String, String>();
	
	// ---------- getOlson2WinMapping ----------
	public static Hashtable<String, String> getOlson2WinMapping()
	{
		// Clearing first drops any entries a caller added to the returned table, so the table
		// always ends with exactly the 49 pairs below.
		_tzMapping.clear();
			
		_tzMapping.put("Africa/Johannesburg", "South Africa Standard Time");
		_tzMapping.put("America/Anchorage", "Alaskan Standard Time");
		// Several IDs share one Windows name, as here with America/Anchorage, so the map cannot be
		// inverted without losing keys. An unlisted ID such as Europe/Rome looks up to null.
		_tzMapping.put("US/Alaska", "Alaskan Standard Time");
		_tzMapping.put("America/Antigua", "SA Western Standard Time");
		_tzMapping.put("America/Aruba", "SA Western Standard Time");
		_tzMapping.put("America/Belize", "Central America Standard Time");
		_tzMapping.put("America/Caracas", "Venezuela Standard Time");
		_tzMapping.put("America/Chicago", "Central Standard Time");
		_tzMapping.put("US/Central", "Central Standard Time");
		_tzMapping.put("America/Denver", "Mountain Standard Time");
		_tzMapping.put("US/Mountain", "Mountain Standard Time");
		_tzMapping.put("America/Jamaica", "SA Pacific Standard Time");
		_tzMapping.put("America/Los_Angeles", "Pacific Standard Time");
		_tzMapping.put("US/Pacific", "Pacific Standard Time");
		_tzMapping.put("America/Mexico_City", "Mexico Standard Time");
		_tzMapping.put("America/New_York", "Eastern Standard Time");
		_tzMapping.put("US/Eastern", "Eastern Standard Time");
		_tzMapping.put("America/Panama", "SA Pacific Standard Time");
		_tzMapping.put("America/Phoenix", "US Mountain Standard Time");
		_tzMapping.put("US/Arizona", "US Mountain Standard Time");
		_tzMapping.put("America/Santiago", "Pacific SA Standard Time");
		_tzMapping.put("Asia/Aden", "Arab Standard Time");
		_tzMapping.put("Asia/Bangkok", "SE Asia Standard Time");
		_tzMapping.put("Asia/Hong_Kong", "China Standard Time");
		_tzMapping.put("Asia/Jerusalem", "Israel Standard Time");
		_tzMapping.put("Asia/Manila", "Singapore Standard Time");
		_tzMapping.put("Asia/Saigon", "SE Asia Standard Time");
		_tzMapping.put("Asia/Seoul", "Korea Standard Time");
		_tzMapping.put("Asia/Shanghai", "China Standard Time");
		_tzMapping.put("Asia/Singapore", "Singapore Standard Time");
		_tzMapping.put("Asia/Taipei", "Taipei Standard Time");
		_tzMapping.put("Asia/Tokyo", "Tokyo Standard Time");
		_tzMapping.put("Australia/Sydney", "AUS Eastern Standard Time");
		_tzMapping.put("Europe/Amsterdam", "W. Europe Standard Time");
		_tzMapping.put("Europe/Athens", "GTB Standard Time");
		_tzMapping.put("Europe/Berlin", "W. Europe Standard Time");
		_tzMapping.put("Europe/Brussels", "Romance Standard Time");
		_tzMapping.put("Europe/Bucharest", "GTB Standard Time");
		_tzMapping.put("Europe/Dublin", "GMT Standard Time");
		_tzMapping.put("Europe/Helsinki", "FLE Standard Time");
		_tzMapping.put("Europe/Kiev", "FLE Standard Time");
		_tzMapping.put("Europe/London", "GMT Standard Time");
		_tzMapping.put("Europe/Luxembourg", "W. Europe Standard Time");
		_tzMapping.put("Europe/Moscow", "Russian Standard Time");
		_tzMapping.put("Europe/Paris", "Romance Standard Time");
		_tzMapping.put("Pacific/Auckland", "New Zealand Standard Time");
		_tzMapping.put("Pacific/Honolulu", "Hawaiian Standard Time");
		_tzMapping.put("US/Hawaii", "Hawaiian Standard Time");
		_tzMapping.put("UTC", "UTC");
		
		// Returns the shared table itself, not a copy; because Hashtable rejects null keys,
		// get(null) throws NullPointerException.
		return _tzMapping;
	}
}
