package com.elvalix.android.mobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elvalix.android.mobile.activity.AppBaseActivity;

public class AppBaseFragment extends Fragment {
	private AppBaseActivity mContext;
	protected AppBaseActivity getAppContext() { return mContext; }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once here. getAppContext returns null until onCreate has run.
		mContext = (AppBaseActivity)getActivity();
	}
}
