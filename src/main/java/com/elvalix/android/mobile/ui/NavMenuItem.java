/*
 * Menu row of the navigation drawer, built only through create and not changed afterwards. getType
 * returns ITEM_TYPE_MENU, which NavDrawerAdapter uses to choose the menu layout and to cast the
 * item to this class so it can read its icon.
 */
package com.elvalix.android.mobile.ui;

/**
 * A clickable row of the navigation drawer: label and icon.
 */
public class NavMenuItem implements INavDrawerItem {

	private int mId;
	private String mLabel;
	private int mIcon;
	private boolean mCheckable;
	private boolean mUpdateActionBarTitle;

	private NavMenuItem() {
	}

	/**
	 * icon is a drawable resource id. checkable and updateActionBarTitle are handed back unchanged
	 * by isCheckable and updateActionBarTitle.
	 */
	public static NavMenuItem create(int id, String label, int icon, boolean checkable, boolean updateActionBarTitle) {
		NavMenuItem item = new NavMenuItem();
		item.mId = id;
		item.mLabel = label;
		item.mIcon = icon;
		item.mCheckable = checkable;
		item.mUpdateActionBarTitle = updateActionBarTitle;
		return item;
	}

	@Override
	public int getType() {
		return ITEM_TYPE_MENU;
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
	 * @return Drawable resource id of the row icon.
	 */
	public int getIcon() {
		return mIcon;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isCheckable() {
		return mCheckable;
	}

	@Override
	public boolean updateActionBarTitle() {
		return mUpdateActionBarTitle;
	}
}
