package com.elvalix.android.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.IClientCornerService;
import com.elvalix.android.apisdk.models.WPAppAccount;
import com.elvalix.android.apisdk.models.WPApplication;
import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.apisdk.models.eWPApplicationID;
import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.exception.NoNetworkException;
import com.elvalix.android.mobile.tasks.SyncEventLeadersTask;
import com.elvalix.android.mobile.tasks.SyncEventLeadersTaskParam;
import com.elvalix.android.mobile.ui.IBadgeManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * This is a common superclass for all activities in the mobile application.
 */
public abstract class AppBaseActivity extends AppCompatActivity {
	/**
	 * Unused in this class; each subclass declares its own tag.
	 */
	private static final String LOG_TAG = AppBaseActivity.class.getName();
	private AppFacade mAppFacade;
	
	/**
	 * Indicates if the layout is a two-panel, i.e. activity shows master part on the left side of the screen and detail on the right side.
	 */
	public boolean isTwoPane() {
		return false;
	}
	
	/**
	 * Hides a popped up keyboard
	 * @param v EditText, TextView or any other control that originated the keyboard
	 */
	public void hideKeyboard(View v) {
		//Hide keyboard
		InputMethodManager immgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		immgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Returns the facade, creating it on first use
	 */
	public AppFacade getFacade() {
		// Created lazily and cached for the life of this activity instance. Each activity gets its
		// own facade, bound to itself as the context.
		if (mAppFacade == null) {
			mAppFacade = new AppFacade(this);
		}
		return mAppFacade;
	}
	
	/**
	 * Navigates to the start up activity, which displays Home activity or Login activity depending on user login state
	 */
	public void goToStart() {
		// InitActivity decides between My Events and Login from the current login state. Anything
		// that changes that state must happen before this call.
		Intent newActivity = new Intent(this, InitActivity.class);
	    newActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(newActivity);
	    // Finishing removes this activity from the back stack, so pressing back from the start
	    // screen does not return here.
	    finish();
	}
	
	/**
	 * Navigates to the start up activity
	 */
	public void goToHome() {
		// Same as goToStart; subclasses may override this to send Home somewhere else.
		goToStart();
	}
	
	/**
	 * Synchronizes user's login information in the local database with the server by calling ClientCorner API.
	 * If user is not logged in, returns without doing anything.
	 * If ClientCorner access fails, user will be logged off and taken to the start up activity, i.e. InitActivity.
	 */
	public void refreshUser() {
		//Sync database if user is logged in
		if (getFacade().isUserLoggedIn()) {
			//Sync user data
			try {
				//Get user's applications from ClientCorner and update database with them.
				//Pass applications to getAppAccounts() to extract the Event Leader accounts.
				//Synchronize event leaders of these accounts
				IClientCornerService clientCorner = getFacade().getApiClientCornerService();
				WPLogin login = getFacade().getLoggedInUser();
				// The API is called before any database write. If it fails, the stored login and
				// event leaders stay as they were.
				WPApplication[] applications = clientCorner.getApplications(login.LoginName);
				getFacade().getDbService().addWPLogin(login, applications);
				// Stored leaders are cleared here and refilled by the background sync started
				// below. Until that task finishes, the table can be empty.
				getFacade().getDbService().removeEventLeaders();
				// Only accounts selected by code 12 feed the event leader sync.
				List<WPAppAccount> appAccounts = WPApplication.getAppAccounts(applications, eWPApplicationID.MyEvents);
				List<String> accountIds = new ArrayList<String>();
				for (WPAppAccount account : appAccounts) {
					accountIds.add(account.AccountId);
				}
				SyncEventLeadersTask syncEventLeaders = new SyncEventLeadersTask(this);
				SyncEventLeadersTaskParam param = new SyncEventLeadersTaskParam();
				param.IsByLeaderId = false;
				// The array is sized exactly, so toArray fills it in place instead of returning a
				// new array.
				param.AccountIds = new String[accountIds.size()];
				accountIds.toArray(param.AccountIds);
				// The sync runs asynchronously, so this method returns before event leaders are
				// stored.
				syncEventLeaders.execute(param);

                getFacade().clearBadge(true);
                // These key names, including the spelling "BADGE_RPOVIDER", must match wherever
                // the badge settings are read.
                SharedPreferences settings = getSharedPreferences("SHARED_BADGE_KEY", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("BADGE_SUPPORTED_CHECKED", false);
                editor.putBoolean("BADGE_SUPPORTED", false);
                editor.putInt("BADGE_RPOVIDER", IBadgeManager.eProvider.Unknown.getValue());
                // commit writes synchronously; its boolean result is ignored.
                editor.commit();
			} catch (DbAccessException e) {
				// A database failure is only logged. The user stays logged in and sees no message.
				e.printStackTrace();
			} catch (NoNetworkException e) {
				// No network keeps the user logged in; only an API failure logs them off.
				getFacade().showToastNotification(true, R.string.network_unavailable, null, Toast.LENGTH_LONG);
			} catch (ApiAccessException ex) {
		        //Reset current user
			    getFacade().showToastNotification(true, R.string.error_logging_in_user_failed, null, Toast.LENGTH_LONG);
			    // Log off before goToStart so InitActivity sees the logged-out state and opens
			    // Login.
			    getFacade().logOffUser();
				goToStart();
			}
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply custom fonts to views this activity
		// inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

}
