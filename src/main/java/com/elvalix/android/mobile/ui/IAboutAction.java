/*
 * Contract for about-screen rows, where the type separates section headers from selectable choices
 * and the id picks the action.
 */
package com.elvalix.android.mobile.ui;

public interface IAboutAction {
	
	static final int ITEM_TYPE_SECTION = 0;
	static final int ITEM_TYPE_CHOICE = 1;
	
	static final int ITEM_ID_GENERAL = 100;
	static final int ITEM_ID_TERM_POLICY = 101;
	static final int ITEM_ID_CHECK_UDPATE = 102;

	int getType();
	int getId();
	String getLabel();
	boolean isEnabled();
	boolean isCheckable();
}
