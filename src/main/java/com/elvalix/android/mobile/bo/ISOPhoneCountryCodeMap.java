/*
 * Data holder for one mapping entry between an ISO value and a Phone value, both strings.
 */
package com.elvalix.android.mobile.bo;

public class ISOPhoneCountryCodeMap {
	public String ISO;
	public String Phone;
}
