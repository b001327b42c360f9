/*
 * Contract for setting or clearing the app icon's badge count; eProvider names the badge
 * providers.
 */
package com.elvalix.android.mobile.ui;

import com.google.gson.annotations.SerializedName;

public interface IBadgeManager {

	static enum eProvider{
		/**
		 * Gson writes each constant as the string of its number, "0", "1" or "2", matching
		 * getValue.
		 */
		@SerializedName("0")
		Unknown(0),
			
		@SerializedName("1")
		Samsung(1),
		
		@SerializedName("2")
		SonyEricsson(2);

		private final int _value;		
		public int getValue() {
			return _value;
		}
		
		eProvider(int value) {
			_value = value;
		}
	}
	
	public void updateBadge(int badgeSetCount);
	public void clearBadge();		
}
