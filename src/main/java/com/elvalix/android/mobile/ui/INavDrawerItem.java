/*
 * Contract for navigation drawer rows: getType separates section headers from menu entries, and
 * getId returns one of the ITEM_ID constants.
 */
package com.elvalix.android.mobile.ui;

public interface INavDrawerItem {

	static final int ITEM_TYPE_SECTION = 0;
	static final int ITEM_TYPE_MENU = 1;
	
	static final int ITEM_ID_GENERAL = 100;
	static final int ITEM_ID_CONTACT = 101;
	static final int ITEM_ID_SERVICES = 102;
	static final int ITEM_ID_TERM_POLICY = 103;
	static final int ITEM_ID_SETTINGS = 104;
	static final int ITEM_ID_ABOUT = 105;
		
	/**
	 * Ids are grouped by hundreds: the general group is 100 to 105, event management is 200 with
	 * 213 and 214 under it, and the later groups start at 300, 400 and 500.
	 */
	static final int ITEM_ID_EVENT_MANAGEMENT = 200;
	static final int ITEM_ID_SCHEDULE_EVENT = 213;
	static final int ITEM_ID_START_EVENT = 214;
	
	static final int ITEM_ID_MY_REPORTS = 300;
	static final int ITEM_ID_MY_INVOICES = 400;
	static final int ITEM_ID_MANAGEMENT = 500;
	
	int getType();
	int getId();
	String getLabel();
	boolean isEnabled();
	boolean isCheckable();
	boolean updateActionBarTitle();
}
