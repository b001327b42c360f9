package com.elvalix.android.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.ui.INavDrawerItem;
import com.elvalix.android.mobile.ui.NavMenuItem;

/**
 * Adapter for the navigation drawer list: section headers and menu rows, each item's getType()
 * picking its layout and its recycling pool.
 */
public class NavDrawerAdapter extends ArrayAdapter<INavDrawerItem> {

	private LayoutInflater mInflater;
	private int mMenuLayoutResId;
	/**
	 * getType() values are 0 (section) and 1 (menu).
	 */
	private static final int VIEW_TYPE_COUNT = 2;

	private static class SectionItemHolder {
		private TextView labelView;
	}

	private static class MenuItemHolder {
		private TextView labelView;
		private ImageView iconView;
	}

	/**
	 * Menu row from the layout given to the constructor, with a label and an icon.
	 */
	private View getMenuItemView(View convertView, ViewGroup parentView, INavDrawerItem item) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(mMenuLayoutResId, parentView, false);
			MenuItemHolder holder = new MenuItemHolder();
			holder.labelView = (TextView) view.findViewById(R.id.txtActionLbl);
			holder.iconView = (ImageView) view.findViewById(R.id.imgActionIcon);
			view.setTag(holder);
		}
		MenuItemHolder holder = (MenuItemHolder) view.getTag();
		holder.labelView.setText(item.getLabel());
		holder.iconView.setImageResource(((NavMenuItem) item).getIcon());
		return view;
	}

	/**
	 * Section header row, label only.
	 */
	private View getSectionItemView(View convertView, ViewGroup parentView, INavDrawerItem item) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.navdrawer_item_section, parentView, false);
			SectionItemHolder holder = new SectionItemHolder();
			holder.labelView = (TextView) view.findViewById(R.id.txtNavSectionLbl);
			view.setTag(holder);
		}
		SectionItemHolder holder = (SectionItemHolder) view.getTag();
		holder.labelView.setText(item.getLabel());
		return view;
	}

	public NavDrawerAdapter(Context context, int textViewResourceId, INavDrawerItem[] objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		mMenuLayoutResId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		INavDrawerItem item = getItem(position);
		if (item.getType() == INavDrawerItem.ITEM_TYPE_MENU) {
			return getMenuItemView(convertView, parent, item);
		}
		return getSectionItemView(convertView, parent, item);
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getType();
	}

	/**
	 * Section headers report disabled, so they cannot be clicked or checked.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItem(position).isEnabled();
	}
}
