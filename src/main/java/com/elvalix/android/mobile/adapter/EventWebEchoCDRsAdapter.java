/*
 * Shows call records in a spinner-style view: the start time cut to its time of day, the total
 * minutes and the number of participants. The closed view and the drop-down rows both go through
 * getCustomView and use the same layout. Each row keeps a ViewHolder in its tag for recycling.
 */
package com.elvalix.android.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalix.android.apisdk.models.EventWebEchoCDR;
import com.elvalix.android.mobile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class EventWebEchoCDRsAdapter extends ArrayAdapter<EventWebEchoCDR> {

	public EventWebEchoCDRsAdapter(Context context, int viewResourceId, EventWebEchoCDR[] eventCDRs) {
		super(context, viewResourceId, eventCDRs);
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
		// Two new formatters are built on every call. df parses the stored full timestamp in the
		// US locale, and sdf prints only hours, minutes, seconds and AM/PM in the device's default
		// locale.
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
		
		View rowView = convertView;

		ViewHolder viewHolder;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			if(isForSelected)
				rowView = inflater.inflate(R.layout.view_event_cdr, null);
			else
				rowView = inflater.inflate(R.layout.view_event_cdr, null);

			viewHolder = new ViewHolder();
			viewHolder.txtStartTime = (TextView) rowView.findViewById(R.id.txtStartTime);
			viewHolder.txtDuration = (TextView) rowView.findViewById(R.id.txtDuration);
			viewHolder.txtNumberOfParts = (TextView) rowView.findViewById(R.id.txtNumberOfParts);
			
			// Stored so recycled rows skip the child view lookups.
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		
		EventWebEchoCDR item = getItem(position);
		// If StartTime does not parse, the stack trace is printed and the raw string is shown.
		try {
			// For example, a stored time of 02:05:09 PM on any day is shown as 02:05:09 PM.
			viewHolder.txtStartTime.setText(sdf.format(df.parse(item.StartTime)));
		} catch (ParseException e) {
			e.printStackTrace();
			viewHolder.txtStartTime.setText(item.StartTime);
		}
		// A TotalMinutes of 45 gives " - 45 min(s)". The leading space and dash read as a
		// continuation of the start time text.
		viewHolder.txtDuration.setText(" - " + item.TotalMinutes + " min(s)");
		// Three participants give " (3)".
		viewHolder.txtNumberOfParts.setText(" (" + item.getNumberOfParts() + ")");

		return rowView;
	}

	private static class ViewHolder {
		public TextView txtStartTime;
		public TextView txtDuration;
		public TextView txtNumberOfParts;
	}	
}
