/*
 * Shows a row of call controls for one CASParty, one row per entry in the control-type array. Each
 * row's label and top drawable are chosen from the party's current connectState. getView maps the
 * position to a control type and switches on it. Toggle controls show the action that would undo
 * the current state, such as Unmute while monitoring or Rejoin while held. The party is read only
 * when a row is bound, so rows show a new state only when the list rebinds them.
 */
package com.elvalix.android.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvalix.android.contexcacssdk.models.CASParty;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AlwaysOnControlActivity;
import com.elvalix.android.mobile.bo.eCacsPartyControlType;

public class CacsPartyCtrlsAdapter extends BaseAdapter {

	
	/**
	 * The order of this array sets the order of the rows, and getCount is its length.
	 */
	private eCacsPartyControlType[] mCtrlTypes;
	/**
	 * The constructor casts the given context, so it must be an AlwaysOnControlActivity or a
	 * ClassCastException is thrown.
	 */
	private AlwaysOnControlActivity mContext;
	private CASParty mParty;
	
	
	private static class ViewHolder {
		public TextView txtControl;
	}
	
	
	
	public CacsPartyCtrlsAdapter(Context context, CASParty party, eCacsPartyControlType[] controlTypes) {
		super();
		mContext = (AlwaysOnControlActivity) context;
		this.mParty = party;
		mCtrlTypes = controlTypes;
	}

	
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		// Rows are inflated once; a recycled view is set up again for this position's control
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.view_aoc_party_ctrl, null);
		}
			
			final TextView txControl = (TextView) view.findViewById(R.id.txtCacsPartyCtrl);
			eCacsPartyControlType ctrlType = mCtrlTypes[position];
			
			switch(ctrlType) {

			case MuteUnmute:
				// A party in the "Monitor" state is offered Unmute; any other state gets Mute.
				if (mParty.connectState.equals("Monitor")) {
					txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unmute, 0, 0);
					txControl.setText(R.string.mi_unmute);
				} else {
					txControl.setText(R.string.mi_mute);
					txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mute, 0, 0);
				}
				break;
				
			case HoldRejoin:
				// Rejoin is offered when the party is on hold, on music hold, or in "TalkListen"
				// with a location from 3072 to 4095 inclusive. For example, TalkListen at location
				// 3072 shows Rejoin, while location 4096 shows Hold.
				if (mParty.connectState.equals("OnHold") || mParty.connectState.equals("MusicHold") ||
						(mParty.connectState.equals("TalkListen") && 
								mParty.location >= 3072 && mParty.location <= 4095)) {
					
					txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_rejoin_call, 0, 0);
					txControl.setText(R.string.mi_rejoin);
					
				} else {
					txControl.setText(R.string.mi_hold);
					txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_hold_call, 0, 0);
				}
				break;
				

			case DialHangUp:
				// A party in the "NotConnected" state gets Dial Out with the rejoin icon; every
				// other state gets Hang Up.
				if (mParty.connectState.equals("NotConnected")) {
					txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_rejoin_call, 0, 0);
					txControl.setText(R.string.mi_dial_out);
				} else {
					txControl.setText(R.string.mi_hang_up);
					txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_end_call, 0, 0);
				}
				break;
				
				
			// The roll call and edit name rows look the same in every party state.
			case PlayName:
				txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_person, 0, 0);
				txControl.setText(R.string.mi_roll_call);
				break;
				
				
			case Remove:
				// In any other state the Remove row's text and drawable are left as they are.
				if (mParty.connectState.equals("NotConnected")) {
					txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_discard, 0, 0);
					txControl.setText(R.string.mi_remove);
				}
				break;
				
				
				
			case EditName:
				txControl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_edit, 0, 0);
				txControl.setText(R.string.mi_edit_name);
				break;
			
			
			}

		return view;
	}

	

	@Override
	public int getCount() {
		// One row per control type.
		return mCtrlTypes.length;
	}

	

	@Override
	public Object getItem(int i) {
		return null;
	}

	

	@Override
	public long getItemId(int i) {
		// The row id is just the position.
		return i;
	}

	
}
