package com.elvalix.android.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalix.android.mobile.R;

/**
 * Shown when the controlled conference has ended or can no longer be found.
 */
public class AOCConfEndedFragment extends AppBaseFragment {

	public AOCConfEndedFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_aoc_conf_ended, container, false);
	}
}
