/*
 * Takes the event from the parent MyEventsViewFragment when created and writes its registration
 * text into one TextView each time fillContent runs.
 */
package com.elvalix.android.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.util.Utility;

/**
 * Registration page of the event details: whether the event requires registration and, if so,
 * its registration link.
 */
public class MyEventsViewRegFragment extends NavBaseFragment implements IMyEventsSingleView {

	private Event mEvent;
	private TextView mtxtEventRegInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent must be a MyEventsViewFragment, or this cast throws; the event is fetched
		// before the view exists, so fillContent can use it right away.
		mEvent = ((MyEventsViewFragment)getParentFragment()).getEvent(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_event_view_reg, container, false);
		mtxtEventRegInfo = (TextView)rootView.findViewById(R.id.txtEventRegInfo);
		fillContent();
		return rootView;
	}

	@Override
	public void fillContent() {
		// Shows the link built from the transaction when registration is required, otherwise a
		// fixed message; a null mEvent throws here.
		if (mEvent.EventTran.RegRequired)
			mtxtEventRegInfo.setText(Utility.getRegEventUrl(mEvent.EventTran));
		else
			mtxtEventRegInfo.setText(R.string.event_registration_not_required);
	}

	/**
	 * Nothing on this page is edited.
	 */
	@Override
	public void saveChange() {
	}

	/**
	 * No work is started in the background here, so there is nothing to cancel.
	 */
	@Override
	public void cancelBackendTasks() {
	}
}
