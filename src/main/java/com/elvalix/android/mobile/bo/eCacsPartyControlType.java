/*
 * Enumerates six party control actions numbered 1 to 6; get_value returns an action's number, and
 * the SerializedName on each constant matches that number.
 */
package com.elvalix.android.mobile.bo;

import com.google.gson.annotations.SerializedName;

public enum eCacsPartyControlType
{	
	//Serialized with GSON as the numeric value string
	@SerializedName("1")	MuteUnmute(1),
	@SerializedName("2")	HoldRejoin(2),
	@SerializedName("3")	DialHangUp(3),
	@SerializedName("4")	EditName(4),
	@SerializedName("5")	PlayName(5),
	@SerializedName("6")	Remove(6);

	
	private final int _value;

	public int get_value()
	{
		return _value;
	}

	eCacsPartyControlType(int value) {
		_value = value;
	}
	
};
