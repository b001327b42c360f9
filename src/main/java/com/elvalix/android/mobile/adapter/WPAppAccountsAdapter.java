/*
 * Shows each WPAppAccount as its name with the organization in brackets, using the same row layout
 * for the closed view and the drop-down rows. Each row keeps a ViewHolder in its tag so recycled
 * views are rebound without lookups.
 */
package com.elvalix.android.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalix.android.apisdk.models.WPAppAccount;
import com.elvalix.android.mobile.R;

import java.util.List;

public class WPAppAccountsAdapter extends ArrayAdapter<WPAppAccount> {
	private Context mContext;
	
	public WPAppAccountsAdapter(Context context, int viewResourceId, List<WPAppAccount> objects){
		super(context,viewResourceId, objects);
		mContext = context;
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
		View rowView = convertView;

		ViewHolder viewHolder;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			
			// Passing the parent with attachToRoot false lets the layout's root parameters resolve
			// against the list without adding the row to it.
			rowView = inflater.inflate(R.layout.view_wp_app_account, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.txtLeaderName = (TextView) rowView.findViewById(R.id.txtEventLeaderName);
			viewHolder.txtLeaderOrganization = (TextView) rowView.findViewById(R.id.txtEventLeaderOrg);
			// Stored so the else branch can recover the holder from any recycled row.
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		WPAppAccount item = getItem(position);
		viewHolder.txtLeaderName.setText(item.Name);
		// An organization of "Sales" is shown as "[Sales]", and a null one becomes "[null]"
		// through string concatenation.
		viewHolder.txtLeaderOrganization.setText("[" + item.Organization + "]");

		return rowView;
	}

	private static class ViewHolder {
		public TextView txtLeaderName;
		public TextView txtLeaderOrganization;
	}
}
