/*
 * Binds EventReminderMethod objects to rows that show each method's Name, for both the collapsed
 * view and the drop-down list. Both entry points call getCustomView, which inflates
 * view_event_reminder_method only when no view is recycled. It keeps the name TextView in a tag
 * holder and sets the text for the item at the given position.
 */
package com.elvalix.android.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalix.android.apisdk.models.EventReminderMethod;
import com.elvalix.android.mobile.R;

import java.util.List;

public class EventReminderMethodsAdapter extends ArrayAdapter<EventReminderMethod> {

	
	private static class ViewHolder {
		public TextView txtName;
	}

	
	
	
	public EventReminderMethodsAdapter(Context context, int textViewResourceId, List<EventReminderMethod> objects) {
		super(context, textViewResourceId, objects);
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	
	
	/**
	 * The holder saves a findViewById call when a row is recycled; only the text changes per
	 * position.
	 */
	private View getCustomView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.view_event_reminder_method, null);				

			viewHolder = new ViewHolder();
			viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtMethodName);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		EventReminderMethod item = getItem(position);
		// item.Name is shown as given, with the same row layout serving getView and
		// getDropDownView.
		viewHolder.txtName.setText(item.Name);
		
		return convertView;
	
	}



	
	
}
