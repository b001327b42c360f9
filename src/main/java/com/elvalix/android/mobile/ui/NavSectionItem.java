/*
 * Section header of the navigation drawer, built only through create with an id and a label.
 * ITEM_TYPE_SECTION makes NavDrawerAdapter draw it with the section layout, label only.
 */
package com.elvalix.android.mobile.ui;

/**
 * A section header of the navigation drawer; it cannot be clicked or checked.
 */
public class NavSectionItem implements INavDrawerItem {

	private int mId;
	private String mLabel;

	private NavSectionItem() {
	}

	public static NavSectionItem create(int id, String label) {
		NavSectionItem item = new NavSectionItem();
		item.mId = id;
		item.mLabel = label;
		return item;
	}

	@Override
	public int getType() {
		return ITEM_TYPE_SECTION;
	}

	@Override
	public int getId() {
		return mId;
	}

	@Override
	public String getLabel() {
		return mLabel;
	}

	/**
	 * The adapter's isEnabled returns this value, so the list never treats a header as clickable.
	 */
	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isCheckable() {
		return false;
	}

	/**
	 * A header never changes the action bar title.
	 */
	@Override
	public boolean updateActionBarTitle() {
		return false;
	}
}
