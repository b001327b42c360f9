package com.elvalix.android.mobile.fragment;

public interface IMyEventsSingleView {
	/**
	 * @Purpose Contains logic to get field content for event.
	 */
	public void fillContent();
	
	/**
	 * @Purpose Contains logic to activate or schedule an event.
	 */
	public void saveChange();
	
	/**
	 * Stops background work the view has started for its event.
	 */
	public void cancelBackendTasks();
}
