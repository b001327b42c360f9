/*
 * Base for activities that work on one account of an application: it loads that application's
 * accounts, lists them in an action-bar spinner while the nav drawer is open, and settles on a
 * current account. onCreate fills the spinner from a last-used-first list and starts
 * PrepareAccountsTask. In the background, the task refetches the applications when an Organization
 * or Leader account lacks its ID, and loads event leaders into the database if none are stored. On
 * success onPostExecute picks the account and enterApp stores it as current and as last used; on
 * failure the user is sent home. mAppId is read only when the mAppAccounts cache is first filled,
 * so setAppId has to run before onCreate first reads the accounts.
 */
package com.elvalix.android.mobile.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.IClientCornerService;
import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.WPAppAccount;
import com.elvalix.android.apisdk.models.WPApplication;
import com.elvalix.android.apisdk.models.WPLogin;
import com.elvalix.android.apisdk.models.eWPApplicationID;
import com.elvalix.android.mobile.adapter.WPAppAccountsAdapter;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.exception.NoNetworkException;

import java.util.ArrayList;
import java.util.List;

public abstract class SwitchWPAppAccountsBaseActivity extends NavBaseActivity implements
		ActionBar.OnNavigationListener {

    /**
     * Intent extra key for the account to open; onCreate reads it, and it wins over the last-used
     * account in onPostExecute.
     */
    public static final String START_WPAPP_ACCOUNT_ID = "START_WPAPP_ACCOUNT_ID";
	
    private static final String LOG_TAG = SwitchWPAppAccountsBaseActivity.class.getName();
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

	/**
	 * Running background task; set back to null when it finishes or is cancelled.
	 */
	private PrepareAccountsTask mBackendTask = null;
	/**
	 * Cache filled on the first getAppAccounts call; onCreate replaces it with the sorted list, so
	 * later unsorted reads return that order.
	 */
	private List<WPAppAccount> mAppAccounts;
    private ActionBar mActionBar;
    /**
     * True until the first onNavigationItemSelected call, which is swallowed.
     */
    private boolean mSynthetic = true;
    private short mAppId;
    /**
     * Current account ID, first from the intent extra and later from enterApp; null until one of
     * them sets it.
     */
    private String mWpAppAccountId;
    
    protected void setAppId(short appId) {
    	mAppId = appId;
    }
    
    /**
     * Returns the cache itself, loading it from the facade on first use. When isSorted is set and
     * a last-used ID is stored, it returns a new list instead.
     */
    protected List<WPAppAccount> getAppAccounts(boolean isSorted) {
    	if (mAppAccounts == null) {
    		mAppAccounts = getFacade().getWPAppAccounts(mAppId);
    	}
    	if (isSorted) {
    		// Mode 0 is the private preferences file that enterApp writes and onPostExecute also
    		// reads.
    		SharedPreferences settings = getSharedPreferences("SHARED_USAGE_KEY", 0);
    		String lastWpAppAccountId = settings.getString("LAST_USED_WPAPP_ACCOUNT_ID", null);
    		if (lastWpAppAccountId != null) {
    			// move last used account to top
    			List<WPAppAccount> allAccounts = mAppAccounts;
    			List<WPAppAccount> sortedAccounts = new ArrayList<WPAppAccount>();

    			// The two passes keep relative order: with [A, B, C] and B last used the result is
    			// [B, A, C], and with no match it is a copy in the original order.
    			for (WPAppAccount currentItem : allAccounts) {
    				if (currentItem.AccountId.equals(lastWpAppAccountId))
    					sortedAccounts.add(currentItem);
    			}
    			for (WPAppAccount currentItem : allAccounts) {
    				if (!currentItem.AccountId.equals(lastWpAppAccountId))
    					sortedAccounts.add(currentItem);
    			}
    			return sortedAccounts;
    		}
    	}
    	return mAppAccounts;
    }

    protected String getCurrentWpAppAccountId() {
    	return mWpAppAccountId;
    }

    /**
     * Linear search of the cache by the current ID; returns null when the ID is unset or matches
     * no account.
     */
    protected WPAppAccount getCurrentWpAppAccount() {
    	List<WPAppAccount> allAccounts = getAppAccounts(false);
    	for (WPAppAccount currentItem : allAccounts) {
    		if (currentItem.AccountId.equals(getCurrentWpAppAccountId()))
    			return currentItem;
    	}
    	return null;
    }

    protected void setWpAppAccountId(String wpAppAccountId) {
    	mWpAppAccountId = wpAppAccountId;
    }
    
    /**
     * enterApp sets the current ID and saves it as last used; commit writes synchronously, so the
     * next sorted read puts this account first.
     */
    protected void enterApp(String wpAppAccountId) {
    	setWpAppAccountId(wpAppAccountId);

        // remember as most recent app account (for next app startup)
        SharedPreferences settings = getSharedPreferences("SHARED_USAGE_KEY", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("LAST_USED_WPAPP_ACCOUNT_ID", wpAppAccountId);
        editor.commit();
    }

    /**
     * The open drawer switches to list navigation, so the account spinner replaces the title, and
     * the menu is rebuilt for the new state.
     */
    @Override
    protected void onNavDrawerOpened(View drawerView) {
        // hide action bar title and show account spinner
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // invalidate menu
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onNavDrawerClosed(View drawerView) {
        // show action bar title and hide account spinner
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // invalidate menu
        supportInvalidateOptionsMenu();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // ACTIVITY LIFECYCLE
    // ////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		
        // Users without a login are sent to the home screen.
        if (!getFacade().isUserLoggedIn()) {
            goToHome();
        }

        // Without extras the ID stays null, and onPostExecute falls back to the last-used account
        // or the first one.
        Bundle params = getIntent().getExtras();
        if (params != null) {
        	setWpAppAccountId(params.getString(START_WPAPP_ACCOUNT_ID));
        }
        
        // set up action bar
        mActionBar = getSupportActionBar();

        // Restoring into list mode keeps the spinner selection; otherwise standard mode hides the
        // spinner until the drawer opens.
        if (savedInstanceState != null && mActionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            int selectedTabIndex = savedInstanceState.getInt("selectedTabIndex");
            mActionBar.setSelectedNavigationItem(selectedTabIndex);
	    }
	    else {
            // choose standard navigation
	    	mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	    }

        // The spinner gets the last-used-first order, so its first entry is the last-used account.
        // The cache keeps that order, so a spinner position also indexes getAppAccounts(false).
        mAppAccounts = getAppAccounts(true);
        mActionBar.setListNavigationCallbacks(new WPAppAccountsAdapter(this,
    	    android.R.layout.simple_spinner_item, mAppAccounts), this);
	      
        // load missing account and leader data
        mBackendTask = new PrepareAccountsTask();
        // The work runs off the UI thread, and its result comes back in onPostExecute on the UI
        // thread.
        mBackendTask.execute();
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
        // Only in list mode, matching the only case in which onSaveInstanceState writes the index.
        if (mActionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
            	getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The index is saved only while the spinner is shown.
        if (mActionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getSupportActionBar().getSelectedNavigationIndex());
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // SPINNER / LIST VIEW
    // ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // consume only the first, synthetic selection
        if (mSynthetic) {
            mSynthetic = false;
            return true;
        }
        // Later selections are reported as not handled and change no state here.
        return false;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // BACKGROUND TASKS
    // ////////////////////////////////////////////////////////////////////////////////////////////

    private class PrepareAccountsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Closing the drawer runs onNavDrawerClosed, which hides the account spinner during
            // the load.
            showWorkingProgress(true);
            if (isNavDrawerOpened()) {
                toggleNavDrawer();
            }
        }

        @SuppressWarnings("unused")
		@Override
        protected Boolean doInBackground(Void... params) {
            boolean isReady = false;
            try {
            	WPLogin thisLogin = getFacade().getLoggedInUser();
            	if (thisLogin != null) {
            		// some app accounts do not yet have associated records in leader or organization tables yet
            		boolean isReloadAppAccounts = false;
            		// Organization accounts need an OrganizationId and Leader accounts a LeaderId;
            		// the first null or empty one sets the flag and ends the scan, and other
            		// levels are not checked.
            		List<WPAppAccount> thisAccounts = getAppAccounts(false);
	            	for (WPAppAccount thisAccount : thisAccounts) {
            			if (thisAccount.AccountLevel.equals("Organization")) {
            				if (thisAccount.OrganizationId == null || thisAccount.OrganizationId.length() <= 0) {
            					isReloadAppAccounts = true;
            					break;
            				}
            			}
            			else if (thisAccount.AccountLevel.equals("Leader")) {
            				if (thisAccount.LeaderId == null || thisAccount.LeaderId.length() <= 0) {
            					isReloadAppAccounts = true;
            					break;
            				}
            			}
	            	}
	    			if (isReloadAppAccounts) {
	    				IClientCornerService clientCornerService = getFacade().getApiClientCornerService();
	    				// Fetches the login's applications and stores them with the login in the
	    				// database.
	    				WPApplication[] applications = clientCornerService.getApplications(thisLogin.LoginName);
	    				getFacade().getDbService().addWPLogin(thisLogin, applications);
	    			}

	    			
            		// Any stored leader counts as ready, with no network call.
            		List<EventLeader> ret = getFacade().getDbService().getEventLeaders();
            		if (ret != null && ret.size() > 0) {
            			isReady = true;
            		}
	    			else if (isCancelled()) {
            			return isReady;
	    			}
	    			else {
            			// get leader IDs using known app account IDs
            			List<WPAppAccount> appAccounts = getFacade().getWPAppAccounts(eWPApplicationID.MyEvents);
            			// IDs come from the MyEvents accounts, whatever mAppId is.
            			List<String> accountIds = new ArrayList<String>();
            			for (WPAppAccount account : appAccounts) {
            				accountIds.add(account.AccountId);
            			}

            			// One API call per ID; cancellation is checked before each call and
            			// returns false, since isReady is still unset. Null leaders are skipped.
            			for (int i = 0; i < accountIds.size(); i++) {
	    					if (isCancelled()) {
	            				return isReady;
	    					}
            				
	            			EventLeader thisLeader = getFacade().getApiEventManagementService().getEventLeader(true,
		                         accountIds.get(i), null);
		                    if (thisLeader != null) {
		                        ret.add(thisLeader);
		                    }
	            		}
	                    // Leaders are stored, and the result is true, only if at least one was
	                    // fetched; false sends the user home.
	                    if (ret != null && ret.size() > 0) {
	                    	getFacade().getDbService().addEventLeaders(ret);
	                        isReady = true;
	                    }
	    			}
            	}
            } catch (NoNetworkException e) {
                // Each of these three failures is printed and leaves isReady false.
                e.printStackTrace();
            } catch (ApiAccessException e) {
                e.printStackTrace();
            } catch (DbAccessException e) {
                e.printStackTrace();
            }
            
            return isReady;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Cleared first, so the activity drops the finished task.
            mBackendTask = null;
            if (result) {
	            // An empty account list makes get(0) throw; that exception, like any other in this
	            // block, leads to goToHome.
	            try {
	            	// discover app account ID if not already specified
	                WPAppAccount chosenAccount = getAppAccounts(false).get(0);
	            	String requestedWpAppAccountId = getCurrentWpAppAccountId();
	            	SharedPreferences settings = getSharedPreferences("SHARED_USAGE_KEY", 0);
	            	String lastWpAppAccountId = settings.getString("LAST_USED_WPAPP_ACCOUNT_ID", null);
	            	// A requested ID takes precedence. When it is set, the loop never compares the
	            	// last-used ID, so an unknown request keeps the first entry: with [B, A, C],
	            	// request X and last used A, B is chosen.
	            	if ((requestedWpAppAccountId != null && requestedWpAppAccountId.length() > 0) ||
	            		lastWpAppAccountId != null && lastWpAppAccountId.length() > 0) {
	                	List<WPAppAccount> allAccounts = getAppAccounts(false);
	                	for (WPAppAccount currentItem : allAccounts) {
	                		if (requestedWpAppAccountId != null && requestedWpAppAccountId.length() > 0) {
	                			// was specified at invocation
		                		if (currentItem.AccountId.equals(requestedWpAppAccountId)) {
		                			chosenAccount = currentItem;
		                			break;
		                		}
	                		}
	                		else {
	                			// was not specified at invocation
		                		if (currentItem.AccountId.equals(lastWpAppAccountId)) {
		                			chosenAccount = currentItem;
		                			break;
		                		}
	                		}
	                	}
	            	}
	            	
	            	enterApp(chosenAccount.AccountId);
	            }
	            catch (Exception ex) {
                    goToHome();
	            }
            }
            else {
                goToHome();
            }
            // Progress is hidden on every path, including after goToHome.
            showWorkingProgress(false);
        }

        @Override
        protected void onCancelled() {
            // After cancellation onPostExecute is not called, so the reference is cleared here.
            mBackendTask = null;
        }
    }

}
