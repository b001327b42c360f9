/*
 * Section header of the About list, built only through create with an id and a label. getType
 * returns ITEM_TYPE_SECTION, and isEnabled and isCheckable return false for every instance.
 */
package com.elvalix.android.mobile.ui;

/**
 * A section header of the About list; it cannot be clicked or checked.
 */
public class AboutActionSectionItem implements IAboutAction {

	private int mId;
	private String mLabel;

	private AboutActionSectionItem() {
	}

	/**
	 * Takes no icon and no checkable flag, unlike AboutActionChoice.
	 */
	public static AboutActionSectionItem create(int id, String label) {
		AboutActionSectionItem item = new AboutActionSectionItem();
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

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isCheckable() {
		return false;
	}
}
