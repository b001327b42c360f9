/*
 * Binds EventLeader objects to rows of a list or spinner, with getView and getDropDownView sharing
 * one builder. The builder inflates view_event_leader when no view is recycled and keeps the name
 * and organization TextViews in a tag holder. It writes each leader as last name, first name and
 * passcode, with the organization in brackets below.
 */
package com.elvalix.android.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.mobile.R;

import java.util.List;

public class EventLeadersAdapter extends ArrayAdapter<EventLeader> {

	
	private static class ViewHolder {
		public TextView txtLeaderName;
		public TextView txtLeaderOrganization;
	}

	
	
	public EventLeadersAdapter(Context context, int textViewResourceId, List<EventLeader> objects) {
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

	
	
	private View getCustomView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.view_event_leader, null);				

			viewHolder = new ViewHolder();
			viewHolder.txtLeaderName = (TextView) convertView.findViewById(R.id.txtEventLeaderName);
			viewHolder.txtLeaderOrganization = (TextView) convertView.findViewById(R.id.txtEventLeaderOrg);
			
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		EventLeader item = getItem(position);
		// The text takes the form "Last, First / passcode"; string concatenation prints any null
		// part as "null".
		viewHolder.txtLeaderName.setText(item.getLastName() + ", " + item.getFirstName() + " / " + item.LeaderPasscode);
		// The organization is shown wrapped in square brackets, for example "[Sales]".
		viewHolder.txtLeaderOrganization.setText("[" + item.Organization + "]");
		
		return convertView;
	
	}



	
	
}
