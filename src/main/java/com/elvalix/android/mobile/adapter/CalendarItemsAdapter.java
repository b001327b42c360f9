/*
 * Binds CalendarItem objects to spinner-style rows showing the display name, owner account and a
 * colour swatch. getView (the collapsed, selected item) and getDropDownView (the open list) share
 * getCustomView. getCustomView picks the selected or plain calendar row layout by a flag, caches
 * the three child views in a tag holder, and then binds the item at the given position.
 */
package com.elvalix.android.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.bo.CalendarItem;

import java.util.List;

public class CalendarItemsAdapter extends ArrayAdapter<CalendarItem> {

	
	private static class ViewHolder {
		
		public TextView txtDisplayName;
		public TextView txtOwnerAccount;
		public View vwColor;
	}
	

	public CalendarItemsAdapter(Context context, int textViewResourceId, List<CalendarItem> objects) {
		super(context, textViewResourceId, objects);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(true, position, convertView, parent);
	}
	

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(false, position, convertView, parent);
	}
	
	
	/**
	 * forSelectedItem picks the layout only when a new view is inflated; a recycled convertView is
	 * bound as it is.
	 */
	private View getCustomView(boolean forSelectedItem, int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			
			if (forSelectedItem) {
				convertView = inflater.inflate(R.layout.view_calendar_item_selected, null);
			} else {
				convertView = inflater.inflate(R.layout.view_calendar_item, null);				
			}			
			
			viewHolder = new ViewHolder();
			viewHolder.txtDisplayName = (TextView) convertView.findViewById(R.id.txtCalendarDisplayName);
			viewHolder.txtOwnerAccount = (TextView) convertView.findViewById(R.id.txtCalendarOwnerAccount);
			viewHolder.vwColor = convertView.findViewById(R.id.vwCalendarColor);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Binding runs on every call, so recycled rows always show the item at this position.
		CalendarItem item = getItem(position);
		viewHolder.txtDisplayName.setText(item.DisplayName);
		viewHolder.txtOwnerAccount.setText(item.OwnerAccount);
		// Example: a stored Color of 0x00336699 becomes 0xFF336699, the same RGB with full alpha.
		viewHolder.vwColor.setBackgroundColor(item.Color + 0xFF000000); // To make sure the view is not translucent
		
		return convertView;
	
	}



	
	
}
