/*
 * Builds the entry-failure screen from its layout and ties its retry button to the host activity,
 * which must be an AlwaysOnControlActivity; a tap restarts control with the leader read when the
 * view was made.
 */
package com.elvalix.android.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AlwaysOnControlActivity;

/**
 * Shown when Always-On Control could not enter the conference (system check or conference
 * activation failed). With a known leader it offers to start the control again.
 */
public class AOCEntryFailureFragment extends CacsClientBaseFragment {

	public AOCEntryFailureFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_aoc_entry_failure, container, false);
		// Read once per view creation, and the click handler keeps this value, so a leader that
		// appears later is not used until the view is rebuilt.
		final EventLeader leader = getEventLeader();
		final Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
		if (leader != null) {
			btnRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no network, control is not restarted; a long toast says so and the
					// button stays usable for another try.
					if (getAppContext().getFacade().isNetworkAvailable()) {
						((AlwaysOnControlActivity) getAppContext()).startControl(leader);
					} else
						getAppContext().getFacade().showToastNotification(true, R.string.network_unavailable, null, Toast.LENGTH_LONG);
				}
			});
		} else {
			btnRetry.setVisibility(View.GONE);
		}
		return rootView;
	}

	/**
	 * No work is started in the background here, so there is nothing to cancel.
	 */
	@Override
	protected void cancelBackendTasks() {
	}
}
