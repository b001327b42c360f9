/*
 * Lists EventAudioCDR records, one row per record, showing the start time cut down to clock time,
 * the total minutes and the number of parts. getView and getDropDownView share getCustomView. It
 * inflates view_event_cdr when nothing is recycled, caches the three TextViews in a tag holder,
 * and then formats and binds the record at the given position.
 */
package com.elvalix.android.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalix.android.apisdk.models.EventAudioCDR;
import com.elvalix.android.mobile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventAudioCDRsAdapter extends ArrayAdapter<EventAudioCDR> {

	
	private static class ViewHolder {		
		public TextView txtStartTime;
		public TextView txtNumberOfParts;
		public TextView txtDuration;
	}
	

	/**
	 * The record array becomes the adapter's item list, in the same order.
	 */
	public EventAudioCDRsAdapter(Context context, int textViewResourceId, EventAudioCDR[] objects) {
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
	
	
	private View getCustomView(boolean forSelectedItem, int position, View convertView, ViewGroup parent) {
		
		// StartTime is read as month/day/year with a 12-hour clock, seconds and an AM/PM marker,
		// using the US locale for parsing. Both formatters are created on each call, so no
		// SimpleDateFormat instance is shared between rows.
		SimpleDateFormat dtf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		// The output keeps only the 12-hour time with seconds and marker, formatted in the
		// device's default locale; the date part is dropped.
		SimpleDateFormat df = new SimpleDateFormat("hh:mm:ss a");
		
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			
			if (forSelectedItem) {
				convertView = inflater.inflate(R.layout.view_event_cdr, null);
			} else {
				convertView = inflater.inflate(R.layout.view_event_cdr, null);				
			}			
			
			viewHolder = new ViewHolder();
			viewHolder.txtStartTime = (TextView) convertView.findViewById(R.id.txtStartTime);
			viewHolder.txtDuration = (TextView) convertView.findViewById(R.id.txtDuration);
			viewHolder.txtNumberOfParts = (TextView) convertView.findViewById(R.id.txtNumberOfParts);
			
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		EventAudioCDR item = getItem(position);
		
		// If StartTime does not match the pattern, the stack trace is printed and the raw string
		// is shown.
		try {
			Date d = dtf.parse(item.StartTime);
			viewHolder.txtStartTime.setText(df.format(d));
		} catch (ParseException e) {
			e.printStackTrace();
			viewHolder.txtStartTime.setText(item.StartTime);
		}
		
		// For TotalMinutes 45 this reads " - 45 min(s)"; the leading space and dash let it follow
		// the start time in the row.
		viewHolder.txtDuration.setText(" - " + item.TotalMinutes + " min(s)");
		// The part count is wrapped in parentheses, for example " (3)".
		viewHolder.txtNumberOfParts.setText(" (" + item.getNumberOfParts() + ")");
		
		return convertView;
	
	}


	
	
}
