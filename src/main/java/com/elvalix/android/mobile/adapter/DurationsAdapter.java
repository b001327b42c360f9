/*
 * Binds Duration objects to rows that show each duration's Name. getView and getDropDownView both
 * call getCustomView with the flag false, so both use the view_duration layout. The
 * view_event_duration_selected branch is reached only when the flag is true. The row's TextView is
 * cached in a tag holder on inflate and rebound on every call.
 */
package com.elvalix.android.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.bo.Duration;

import java.util.List;

public class DurationsAdapter extends ArrayAdapter<Duration> {

	
	private static class ViewHolder {		
		public TextView txtName;
	}
	

	public DurationsAdapter(Context context, int textViewResourceId, List<Duration> objects) {
		super(context, textViewResourceId, objects);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(false, position, convertView, parent);
	}
	
	

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(false, position, convertView, parent);
	}
	
	
	
	/**
	 * A recycled convertView keeps the layout it was inflated with; only its text is replaced.
	 */
	private View getCustomView(boolean forSelectedItem, int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			
			if (forSelectedItem) {
				convertView = inflater.inflate(R.layout.view_event_duration_selected, null);
			} else {
				convertView = inflater.inflate(R.layout.view_duration, null);				
			}			
			
			viewHolder = new ViewHolder();
			viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtDurationName);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Duration item = getItem(position);
		// Binding runs for new and recycled rows alike, so each row shows the Name at its
		// position.
		viewHolder.txtName.setText(item.Name);
		
		return convertView;
	
	}



}
