/*
 * Plain data holder pairing a numeric ID and a name with a length in minutes.
 */
package com.elvalix.android.mobile.bo;

public class Duration
{
	public int ID;
	public String Name;
	public int Minutes;
	
	public Duration() {
	}
}
