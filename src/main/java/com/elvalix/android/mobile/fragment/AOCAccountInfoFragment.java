/*
 * Shows the current event leader's account details and lets the user start always-on control for
 * that leader. On view creation it reads the leader from the base fragment, fills five text views
 * and wires the start button. Without a leader it sends the app back to the start screen instead.
 * The button checks network availability first, then either hands the leader to the hosting
 * activity or shows a network-unavailable toast.
 */
package com.elvalix.android.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AlwaysOnControlActivity;

public class AOCAccountInfoFragment extends CacsClientBaseFragment {
	private static final String LOG_TAG = AOCAccountInfoFragment.class.getName();

	public AOCAccountInfoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained, so it survives recreation of the activity on configuration
		// changes.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_aoc_account_info, container, false);
		final EventLeader leader = getEventLeader();
		if (leader != null) {
			((TextView) rootView.findViewById(R.id.txtLeaderName)).setText(leader.getLastName() + ", " + leader.getFirstName());
			((TextView) rootView.findViewById(R.id.txtOrganization)).setText(leader.Organization);
			((TextView) rootView.findViewById(R.id.txtDialInNbr)).setText(leader.TollFreeNbr);
			((TextView) rootView.findViewById(R.id.txtLeaderPasscode)).setText(leader.LeaderPasscode + " #");
			((TextView) rootView.findViewById(R.id.txtGuestPasscode)).setText(leader.GuestPasscode + " #");
			final Button btnStartAOC = (Button) rootView.findViewById(R.id.btnStartAOC);
			btnStartAOC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The host must be an AlwaysOnControlActivity, or the cast fails at click
					// time. Without network only the toast is shown and control is not started.
					if (getAppContext().getFacade().isNetworkAvailable()) {
						((AlwaysOnControlActivity) getAppContext()).startControl(leader);
					} else
						getAppContext().getFacade().showToastNotification(true, R.string.network_unavailable, null, Toast.LENGTH_LONG);
				}
			});
		} else {
			// With no leader the text views stay unfilled, but the inflated layout is still
			// returned.
			getAppContext().goToStart();
		}
		return rootView;
	}

	/**
	 * Nothing runs in the background here, so there is nothing to cancel.
	 */
	@Override
	protected void cancelBackendTasks() {
	}
}
