package com.elvalix.android.mobile.fragment;

import android.os.Bundle;

import com.elvalix.android.mobile.activity.NavBaseActivity;

/**
 * The base fragment that provides accessibility to NavBaseActivity.
 */
public class NavBaseFragment extends AppBaseFragment {
	/**
	 * Stays null until onCreate runs, so getAppContext returns null before that.
	 */
	private NavBaseActivity mContext;
	
	@Override
	protected NavBaseActivity getAppContext() {
		return mContext;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mContext = (NavBaseActivity) getActivity();
	}
	
	/**
	 * Check if the current fragment is showing dirty content
	 * @return true if it is dirty, otherwise false
	 */
	public boolean isDirty() {
		// The default is never dirty. Fragments that hold unsaved edits override this.
		return false;
	}
	
	public void onExit() { }
}
