package com.elvalix.android.mobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elvalix.android.mobile.activity.AppBaseActivity;

public class AppBaseFragment extends Fragment {
	private AppBaseActivity mContext;
	protected AppBaseActivity getAppContext() { return mContext; }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured here and again at each attach.
		mContext = (AppBaseActivity)getActivity();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A retained fragment is attached to each new activity without running onCreate again.
		mContext = (AppBaseActivity)getActivity();
	}
}
