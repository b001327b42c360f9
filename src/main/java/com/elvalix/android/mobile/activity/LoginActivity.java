package com.elvalix.android.mobile.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalix.android.apisdk.ApiAccess;
import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.IClientCornerService;
import com.elvalix.android.apisdk.models.WPAppAccount;
import com.elvalix.android.apisdk.models.WPApplication;
import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.apisdk.models.eWPApplicationID;
import com.elvalix.android.clientappsdk.ServiceFactory;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.exception.NoNetworkException;
import com.elvalix.android.mobile.tasks.LoadSystemDataTask;
import com.elvalix.android.mobile.tasks.SyncEventLeadersTask;
import com.elvalix.android.mobile.tasks.SyncEventLeadersTaskParam;

import java.util.ArrayList;
import java.util.List;

/**
 * A activity that provides interactive login through the server.
 *
 */
public class LoginActivity 
		extends NavBaseActivity
{
	//region ########## View members ##########
	/*
	 * Keep track of the login task to ensure we can cancel it if requested.
	 */
	private UserLoginTask mBackendTask = null;

	// UI references.
	private EditText mUserNameView;
	private EditText mPasswordView;
	private TextView mtxtLoginInfo;
	private TextView mtxtTermsAndConditions;
	private View mLoginFormView;
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;
	//endregion

	//region ########## Data members ##########
	public static final String START_MODE = "START_MODE";
	/**
	 *  Start mode: normal
	 *  <UL>
	 *  <LI></LI> Ask user for user name and password to login
	 *  <LI></LI> When finish login successfully, take user to "MyEvents" screen
	 *  </UL>
	 */
	@SuppressWarnings("unused")
	public static final int START_MODE_Normal = 0;
	/**
	 *  Start mode: verify
	 *  <UL>
	 *  <LI>
	 *  	The user name is pre-filled with the email of the logged in user
	 *  </LI>
	 *  <LI>
	 *  	When finish login successfully, depending on the value of {@link #REDIRECT_ACTIVITY_CLASS_NAME} to decide
	 *  	which is the next activity which redirect to.
	 *  </LI>
	 *  </UL>
	 */
	public static final int START_MODE_Verify = 1;
	/**
	 *  The current starting mode.
	 */
	private int mStartMode = START_MODE_Normal;

	/**
	 *  (Optional) if this data exists, which indicates the redirect target activity.
	 */
	public static final String REDIRECT_ACTIVITY_CLASS_NAME = "REDIRECT_ACTIVITY_CLASS_NAME";
	/**
	 *  (Optional) class name of the activity to redirect to after a successful login.
	 */
	private String mRedirectActivityClassName = null;
	/**
	 *  if app account id exist, it indicate the start app account id.
	 *  Only relevant if the redirect activity is {@link com.elvalix.android.mobile.activity.SwitchWPAppAccountsBaseActivity}.
	 */
	private String mWpAppAccountId = null;

	/*
	 * Values for user name and password at the time of the login attempt. 
	 */
	private String mUserName;
	private String mPassword;
	//endregion

	//region ########## Constant ##########
	/*
	 * Logging support.
	 */
	private static final String LOG_TAG = 
							LoginActivity.class.getName();
	//endregion

	//region ########## Methods ##########
	/*
	 * Attempts to sign in (log in) the specified account, 
	 * if there are form errors (short password, missing fields, etc.), 
	 * the errors will show but the start of the login attempt will not. 
	 */
	private void attemptLogin() 
	{
		// Only one login can run at a time. Taps and editor actions are ignored until the field is
		// cleared again in onPostExecute, onCancelled or by the back key.
		if (mBackendTask == null) 
		{
			// Hide keyboard on target view.
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// No view may hold focus, so getCurrentFocus can return null. The keyboard is hidden
			// only when there is a focused view whose window token can be used.
			View cv = getCurrentFocus();
			if(cv != null)
			{
				imm.hideSoftInputFromWindow(cv.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}

			// Reset errors.
			mUserNameView.setError(null);
			mPasswordView.setError(null);

			// Store values at the time of the login attempt.
			mUserName = mUserNameView.getText().toString();
			mPassword = mPasswordView.getText().toString();

			// The password is checked before the user name, so when both fields fail, focusView
			// ends on the user name field. Both errors still show.
			boolean cancel = false;
			View focusView = null;

			// Check for a valid password.
			if (TextUtils.isEmpty(mPassword)) {
				mPasswordView.setError(getString(R.string.error_field_required));
				focusView = mPasswordView;
				cancel = true;
			} else if (mPassword.length() < 4) {
				mPasswordView.setError(getString(R.string.error_invalid_password));
				focusView = mPasswordView;
				cancel = true;
			}

			// Check for a valid username.
			if (TextUtils.isEmpty(mUserName)) {
				mUserNameView.setError(getString(R.string.error_field_required));
				focusView = mUserNameView;
				cancel = true;
			}

			if (cancel) {
				// There was an error; don't attempt login and focus the first
				// form field with an error.
				focusView.requestFocus();
			} else {
				// Kick off a background task to perform the user login attempt.
				mBackendTask = new UserLoginTask();
				mBackendTask.execute((Void) null);
			}
		}
	}

	/*
	 * Shows the progress UI and hides the login form.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) 
	{
		// On Honeycomb MR2 and newer, use a simple fade to show/hide the progress indicator.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
		{
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
			
			// Both views are made visible before the cross-fade so the fading one can be seen.
			// Each end listener then sets the final visibility.
			mLoginStatusView.setVisibility(View.VISIBLE);
			mLoginStatusView.animate()
							.setDuration(shortAnimTime)
							.alpha(show ? 1 : 0)
							.setListener(new AnimatorListenerAdapter() 
							{
								@Override
								public void onAnimationEnd(Animator animation) 
								{
									// GONE is applied only after the fade ends, so the hidden view
									// stops taking layout space without cutting the animation
									// short.
									mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
								}
							});

			mLoginFormView.setVisibility(View.VISIBLE);
			mLoginFormView.animate()
						  .setDuration(shortAnimTime)
						  .alpha(show ? 0 : 1)
						  .setListener(new AnimatorListenerAdapter() 
						  {
							  @Override
							  public void onAnimationEnd(Animator animation) 
							  {
								  mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
							  }
						  });
		} 
		else 
		{
			// The ViewPropertyAnimator APIs are not available, so simply show and hide the relevant UI components.
			mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			// Without ViewPropertyAnimator the visibility switches at once, with no fade.
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	/*
	 * Represents an asynchronous login/registration task used to 
	 * authenticate the user.
	 */
	private class UserLoginTask extends AsyncTask<Void, Void, Boolean> 
	{
		@Override
		protected void onPreExecute() 
		{
			// Show a progress spinner while the login attempt runs.
			showProgress(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			// Login business object
			WPLogin wpLogin;
			
		    // get user name
            String userName = mUserNameView.getText().toString();
            // get password
            String passcode = mPasswordView.getText().toString();
            
			try 
			{
				// get WeConnect api access object
				ApiAccess api = getFacade().getDbService().getApiAccess();
				// Cancellation is checked between remote and database steps, so the back key stops
				// the work at the next checkpoint. A cancelled task gets onCancelled instead of
				// onPostExecute, so this false never reaches the incorrect-password branch.
				if(isCancelled())
				{
					return false; 
				}
				
				// if no api access is stored locally, then request it from the server
				if(api == null)
				{
					// This call runs only when no access record is stored yet. Once the record is
					// saved below, later logins skip it.
					com.elvalix.android.clientappsdk.models.ApiAccess apiToUse = 
							ServiceFactory.ClientCorner().getApiAccess(userName, passcode, "YOUR_APP_ID");
					if(isCancelled())
					{
						return false; 
					}
					
					// Create new object for user WeConnect api access object	
					api = new ApiAccess();
					// The server returns a clientappsdk ApiAccess, but the database stores the
					// apisdk type, so the three fields are copied across one by one.
					api.AccessUrl = apiToUse.AccessUrl;
					api.AccessId = apiToUse.AccessId;
					api.AccessKey = apiToUse.AccessKey;
					
					// save user api access data
					getFacade().getDbService().addApiAccess(api);
				}
				
				// Get "login credentials" object from WeConnect api server.
				IClientCornerService svcClientCorner =
					getFacade().getApiClientCornerService();
				
				wpLogin = svcClientCorner.getLogin(userName, passcode);
				// The typed passcode is placed on the login object so that the login record saved
				// below carries it.
				wpLogin.Password = passcode;
				
				// Get list of accounts for user from WeConnect api server
				WPApplication[] apps =
					svcClientCorner.getApplications(wpLogin.LoginName);
				// This is the last cancel point before anything about this login is written
				// locally.
				if(isCancelled())
				{
					return false; 
				}
				
				// Save LoginCredentials object with correct LoginName value to local database
				getFacade().getDbService().addWPLogin(wpLogin, apps);
				
				getFacade().addAccount(wpLogin);
				
				// A cancel seen here returns false, but the login and applications have already
				// been saved.
				if(isCancelled())
				{
					return false; 
				}

				// Get event leader details for "Event Leader" app accounts.
				List<WPAppAccount> appAccounts = 
							WPApplication.getAppAccounts(apps, eWPApplicationID.MyEvents);
				// The id list can be empty. The leader sync below then runs with a zero-length
				// array.
				List<String> accountIds = new ArrayList<> ();
				for(WPAppAccount appAccount : appAccounts)
				{
					accountIds.add(appAccount.AccountId);
				}					

				// Get event leaders from WeConnect api server and save them into local database  
				SyncEventLeadersTask task = new SyncEventLeadersTask(LoginActivity.this);
				SyncEventLeadersTaskParam p = new SyncEventLeadersTaskParam();
				p.IsByLeaderId = false;
				// Convert list to array
				p.AccountIds = new String[accountIds.size()];
				// The array is sized exactly, so toArray fills it in place and returns that same
				// array.
				accountIds.toArray(p.AccountIds);
				// The leader sync runs as a separate task. Login reports success without waiting
				// for it.
				task.execute(p);

				return true;
			} 
			catch (DbAccessException e) 
			{
				getFacade().showToastNotification(true, R.string.access_db_failed, null, Toast.LENGTH_LONG);
			} 
			catch (NoNetworkException e) 
			{
				getFacade().showToastNotification(true, R.string.network_unavailable, null, Toast.LENGTH_LONG);
			} 
			catch (ApiAccessException e) 
			{
				// This passes the exception message as the text, with resource id 0, instead of a
				// string resource.
				getFacade().showToastNotification(false, 0, e.getMessage(), Toast.LENGTH_LONG);
			} 
			catch (Exception e) 
			{
				Log.e(LOG_TAG, "Logging in user failed!", e);
			}
			
			// Every caught failure reaches this line, so onPostExecute shows the
			// incorrect-password error even when the cause was the database or the network.
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) 
		{
			// Clearing the task here lets attemptLogin start a new attempt.
			mBackendTask = null;

			if (success) {
				// Force load base data
				(new LoadSystemDataTask(LoginActivity.this)).execute(true);
				
				// Show default activity: MyEventsActivity
				Intent i = new Intent(LoginActivity.this, MyEventsActivity.class);
				// if redirect activity is provided
				if(mRedirectActivityClassName != null)
				{
					// try to create redirect activity intent
					Class<?> c;
					try {
						// The intent is replaced only if the class resolves. An unknown name
						// leaves the MyEventsActivity intent in place.
						c = Class.forName(mRedirectActivityClassName);
						// initialize intent object
						i = new Intent(LoginActivity.this, c);
						// if SwitchAccount list, then pass the app account id
						if((SwitchWPAppAccountsBaseActivity.class.isAssignableFrom(c))
							&& (mWpAppAccountId != null)
							&& (mWpAppAccountId.length()>0))
						{
							// The account id is forwarded only to a switch-accounts screen, and
							// only when it is non-empty. The key matches the one read in onCreate.
							i.putExtra("START_WPAPP_ACCOUNT_ID", mWpAppAccountId);
						}
					} catch (ClassNotFoundException e) {
						// no action
						e.printStackTrace();
					}
				}
				
				// Start next activity
				startActivity(i);
				
				// Finish this activity
				finish();
			} else {
				mPasswordView.setError(
							getString(R.string.error_incorrect_password));
				mPasswordView.requestFocus();
			}
			
			// This runs on both branches, restoring the form after a failed attempt.
			showProgress(false);
		}

		@Override
		protected void onCancelled() 
		{
			// A cancelled task gets this callback instead of onPostExecute. It must clear the task
			// and hide the progress view itself.
			mBackendTask = null;
			showProgress(false);
		}
	}
	//endregion
	
	//region ##### Activity methods #####
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// handle parameters
		Bundle params = getIntent().getExtras();
		if(params != null)
		{
	    	// A missing extra means normal mode.
	    	mStartMode = params.getInt(START_MODE, START_MODE_Normal);
	    	// special : for verify mode
	    	mRedirectActivityClassName = params.getString(REDIRECT_ACTIVITY_CLASS_NAME, null);
	    	mWpAppAccountId = params.getString("START_WPAPP_ACCOUNT_ID", null);
		}

		// for verification mode, the logged in user's email is used as user name.
		// if no user is logged in, then go to start page
		if(mStartMode == START_MODE_Verify)
		{
			// In verify mode the user name is the logged-in user's email. goToStart does not
			// return from onCreate, so the layout setup below still runs.
			WPLogin loggedIn = getFacade().getLoggedInUser();
			if(loggedIn != null)
			{
				this.mUserName = loggedIn.Email;
			}
			else
			{
				this.goToStart();
			}
		}
		
		// Set up the container view
		getLayoutInflater().inflate(R.layout.activity_login, getContentHolder());
		
		// Set up the login form.
		mtxtLoginInfo = (TextView)findViewById(R.id.txtLoginInfo);
		if(mStartMode == START_MODE_Verify)
		{
			mtxtLoginInfo.setVisibility(View.VISIBLE);
		}
		else
		{
			mtxtLoginInfo.setVisibility(View.GONE);
		}
		mUserNameView = (EditText) findViewById(R.id.user_name);
		// In normal mode mUserName is still null here, which leaves the field empty.
		mUserNameView.setText(mUserName);

		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) 
			{
				// IME_NULL covers the enter key as well as the login editor action.
				if (id == R.id.login || id == EditorInfo.IME_NULL) 
				{
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);
		mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				attemptLogin();
			}
		});

		mtxtTermsAndConditions = (TextView)findViewById(R.id.txtTermsAndConditions);
		mtxtTermsAndConditions.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		mtxtTermsAndConditions.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				Intent i = new Intent(LoginActivity.this, 
						TermsAndPolicyActivity.class);
				startActivity(i);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
			case R.id.action_forgot_password:
			{
				Intent i = new Intent(LoginActivity.this,
									  ContactActivity.class);
				startActivity(i);
				// Finishing here keeps the login screen off the back stack once the contact screen
				// opens.
				finish();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				// Back during a login cancels the task, interrupting its thread, and consumes the
				// key. With no task running, back behaves normally.
				if (mBackendTask != null) 
				{
					mBackendTask.cancel(true);
					mBackendTask = null;
				} else {
					return super.onKeyDown(keyCode, event);
				}
				break;
			}
			default:
			{
				return super.onKeyDown(keyCode, event);
			}
		}
		
		return true;
	}
	//endregion
}
