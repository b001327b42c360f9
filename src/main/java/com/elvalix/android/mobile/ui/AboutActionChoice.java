package com.elvalix.android.mobile.ui;

/**
 * A clickable row of the About list: label and icon.
 */
public class AboutActionChoice implements IAboutAction {

	private int mId;
	private String mLabel;
	private int mIcon;
	private boolean mCheckable;

	private AboutActionChoice() {
	}

	public static AboutActionChoice create(int id, String label, int icon, boolean checkable) {
		AboutActionChoice item = new AboutActionChoice();
		item.mId = id;
		item.mLabel = label;
		item.mIcon = icon;
		item.mCheckable = checkable;
		return item;
	}

	@Override
	public int getType() {
		return ITEM_TYPE_CHOICE;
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
}
