/*
 * Shows calendars with a checkbox each and keeps, in memory, the list of calendar ids the user has
 * ticked. The constructor seeds that list from the "SP_KEY_CALENDARS_TO_MONITOR" shared
 * preference. When the preference is absent, it falls back to the ids of every calendar the facade
 * returns. Each row's checkbox listener then adds or removes that row's id as it is toggled.
 * Callers read the result through getChosenCalendarIds; this class does not write it back to
 * preferences.
 */
package com.elvalix.android.mobile.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.bo.CalendarItem;

import java.util.ArrayList;
import java.util.List;

public class CalendarItemsMultiSelectAdapter extends ArrayAdapter<CalendarItem> {

	private AppBaseActivity mContext;
	/**
	 * The listener checks contains before adding, so toggling never adds an id twice; the
	 * constructor replaces this list with the one parsed from preferences.
	 */
	private List<Long> mChosenCalendarIds = new ArrayList<Long>();
	/**
	 * Loaded only to build the default preference value; the rows themselves come from the objects
	 * list.
	 */
	private final List<CalendarItem> mAllCalendars;
	
	
	
	private static class ViewHolder {
		public TextView txtDisplayName;
		public TextView txtOwnerAccount;
		public TextView txtCalendarId;
		public CheckBox chkbxCalendarIn;
		public View vwColor;
	}
	
	
	public CalendarItemsMultiSelectAdapter(Context context, int viewResourceId, List<CalendarItem> objects) {
		super(context, viewResourceId, objects);
		// context must be an AppBaseActivity, because its facade supplies the full calendar list.
		mContext = (AppBaseActivity) context;
		mAllCalendars = mContext.getFacade().getCalendars(false);
		
		// Retrieve user's preferences; all calendars are chosen by default
		final String sharedPrefsDefault = CalendarItem.toPreferenceValue(CalendarItem.getIDs(mAllCalendars));
		final SharedPreferences sharedPrefs = mContext.getSharedPreferences("SHARED_SETTINGS_KEY", Context.MODE_PRIVATE);
		final String prefs = sharedPrefs.getString("SP_KEY_CALENDARS_TO_MONITOR", sharedPrefsDefault);
		mChosenCalendarIds = CalendarItem.fromPreferenceValue(prefs);
	}
	
	
	
	/**
	 * Only one layout is used here, for every row.
	 */
	private View getCustomView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.view_calendar_item_multi_select, null);				

			viewHolder = new ViewHolder();
			viewHolder.txtCalendarId = (TextView) convertView.findViewById(R.id.txtCalendarId);
			viewHolder.txtDisplayName = (TextView) convertView.findViewById(R.id.txtCalendarDisplayName);
			viewHolder.txtOwnerAccount = (TextView) convertView.findViewById(R.id.txtCalendarOwnerAccount);
			viewHolder.vwColor = convertView.findViewById(R.id.vwCalendarColor);
			viewHolder.chkbxCalendarIn = (CheckBox) convertView.findViewById(R.id.chkbxCalendarIn);
			
			// The listener captures this holder rather than a position, so after recycling it
			// reads whatever id the row currently holds.
			final ViewHolder holder = viewHolder;
			viewHolder.chkbxCalendarIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
					// The id is parsed from the row's id text, which is set during binding before
					// the checkbox, so the number matches the row's current item.
					long calendarID = Long.parseLong(holder.txtCalendarId.getText().toString());
					if (isChecked) {
						if (!mChosenCalendarIds.contains(calendarID)) {
							mChosenCalendarIds.add(calendarID);
						}
					} else {
						if (mChosenCalendarIds.contains(calendarID)) {
							// calendarID is a long, so it boxes to Long and remove(Object) drops
							// that value rather than treating it as an index.
							mChosenCalendarIds.remove(calendarID);
						}
					}
				}
			});
			
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CalendarItem item = getItem(position);
		// The id text must be set before setChecked below, because setChecked can fire the
		// listener, which parses this text to decide which id to add or remove.
		viewHolder.txtCalendarId.setText(Long.toString(item.ID));
		viewHolder.txtDisplayName.setText(item.DisplayName);
		viewHolder.txtOwnerAccount.setText(item.OwnerAccount);
		viewHolder.vwColor.setBackgroundColor(item.Color + 0xFF000000); // To make sure the view is not translucent
		// Ticks the box when the chosen list holds this item's id.
		viewHolder.chkbxCalendarIn.setChecked(mChosenCalendarIds.contains(item.ID));
		
		return convertView;
	
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
	
	
	
	/**
	 * Returns the adapter's own list rather than a copy, so later checkbox changes show through in
	 * it.
	 */
	public List<Long> getChosenCalendarIds() {
		return mChosenCalendarIds;
	}
	
	
	
}
