/*
 * Shows TimeZone items as the text from Utility.getTimeZoneText, with the same single-TextView
 * layout for the closed view and the drop-down rows. Each row keeps a ViewHolder in its tag for
 * recycling.
 */
package com.elvalix.android.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.util.Utility;

import java.util.List;
import java.util.TimeZone;

public class TimeZonesAdapter extends ArrayAdapter<TimeZone> {
	
	public TimeZonesAdapter(Context context, int viewResourceId, List<TimeZone> timezones){
		super(context,viewResourceId, timezones);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(true, position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(false, position, convertView, parent);
	}

	private View getCustomView(boolean isForSelected, int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		ViewHolder viewHolder;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// A new row is built only when there is no view to recycle.
			rowView = inflater.inflate(R.layout.view_timezone, null);

			viewHolder = new ViewHolder();
			viewHolder.txtTimeZone = (TextView) rowView.findViewById(R.id.txtTimeZone);
			
			// Stored so a recycled row can be rebound without findViewById.
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		TimeZone item = getItem(position);
		// All formatting of the zone's label is left to Utility.getTimeZoneText.
		String timeZonePretty = Utility.getTimeZoneText(item);
		viewHolder.txtTimeZone.setText(timeZonePretty);

		return rowView;
	}

	private static class ViewHolder {
		public TextView txtTimeZone;
	}
}
