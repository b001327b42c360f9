package com.elvalix.android.mobile.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.tasks.LoadSystemDataTask;

/**
 * App restart entry point activity.
 * This activity refreshes the logged in user if needed and depending on user login state launches My Events activity or Login activity.
 */
public class InitActivity extends AppBaseActivity {
	//Logger tag
	private static final String LOG_TAG = InitActivity.class.getName();
	//Background task that refreshes the logged in user
	private InitTask mBackendTask = null;
	
	/**
	 * Starts up application services that are critical for the application
	 */
	private void startServices() {
		//Start event notification service
		getFacade().startEventNotificationService();
	}
	
	/**
	 * Launches My Events activity or Login activity, depending on user login state, and finishes this activity.
	 */
	private void enterApp() {
		//Start services
		startServices();
		//Depending on user login state (logged in user or logged out) launches My Events activity or Login activity resp.
		if (getFacade().isUserLoggedIn()) {
			//Load system data in background
			LoadSystemDataTask loadSystemDataTask = new LoadSystemDataTask(InitActivity.this);
			// System data loads in the background while My Events starts; it is not awaited.
			loadSystemDataTask.execute(false);
			//Launches my events activity
			Intent i = new Intent(this, MyEventsActivity.class);
			startActivity(i);
			// Finishing keeps this entry screen off the back stack, on both branches.
			finish();
		} else {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			finish();
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		//Add homescreen icon
		getFacade().addHomeShortcut();
		// Only when re-login is needed is a layout shown and the user refreshed; otherwise the app
		// is entered at once, without content.
		if (getFacade().isReLogInNeeded()) {
			//Make full screen
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			//Display activity layout
			setContentView(R.layout.activity_init);
			//Display loading icon
			View dataLoading = findViewById(R.id.lytTaskWorking);
			dataLoading.setVisibility(View.VISIBLE);
			//Execute background task to refresh user and sync database
			mBackendTask = new InitTask();
			mBackendTask.execute();
		} else {
			enterApp();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				//Handle back button
				//Cancel running background task if any
				if (mBackendTask != null) {
					// Cancelling still reaches enterApp through onCancelled, so back does not skip
					// entering the app.
					mBackendTask.cancel(true);
					mBackendTask = null;
				}
				result = super.onKeyDown(keyCode, event);
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
	
	/**
	 * This task refreshes the logged in user and syncs local database if log in is needed
	 */
	private class InitTask extends AsyncTask<Void, Void, Void> {
		public InitTask() {
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A task cancelled before it starts skips the refresh but still enters the app.
				if (!isCancelled()) {
					//Check if log in is needed
					if (getFacade().isReLogInNeeded()) {
						refreshUser();
					}
				}
			} catch (Exception ex) {
				// Every exception is swallowed, so onPostExecute always runs and the app is always
				// entered.
				ex.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			//Continue to enter application
			enterApp();
		}
		
		@Override
		protected void onCancelled() {
			//Continue to enter application
			enterApp();
		}
	}
}
