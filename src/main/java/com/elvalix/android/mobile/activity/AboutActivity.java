/*
 * Shows an about screen with a two-row action list and the installed version name, and lets the
 * user open the terms screen or run an update check. The check runs as a CheckUpdateTask: a
 * progress dialog opens, the current client application record is fetched on a background thread,
 * and back on the main thread its highest listed version is compared with the installed one before
 * a VersionUpdateDialog is shown. The mCheckUpdateTask field is shared by the click listener that
 * starts the task and by the back key, the progress dialog's cancel listener and onDestroy, which
 * cancel it.
 */
package com.elvalix.android.mobile.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalix.android.apisdk.models.ClientAppVersion;
import com.elvalix.android.apisdk.models.ClientApplication;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.adapter.AboutActionsAdapter;
import com.elvalix.android.mobile.bo.AppVersion;
import com.elvalix.android.mobile.ui.AboutActionChoice;
import com.elvalix.android.mobile.ui.IAboutAction;
import com.elvalix.android.mobile.ui.VersionUpdateDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AboutActivity extends AppBaseActivity {
	
	private static final String LOG_TAG = AboutActivity.class.getName();
	
	private ListView mActionsList;
	private CheckUpdateTask mCheckUpdateTask;
	
	/**
	 * Row order here is the position order the click listener reads, because the adapter is given
	 * this same list.
	 */
	List<IAboutAction> mActionItems = new ArrayList<IAboutAction>();

	private void buildActionItems() {
		mActionItems.add(AboutActionChoice.create(
				IAboutAction.ITEM_ID_TERM_POLICY, 
				getString(R.string.navdrawer_item_term_policy), R.drawable.ic_navigation_next, true));
		
		mActionItems.add(AboutActionChoice.create(
				IAboutAction.ITEM_ID_CHECK_UDPATE, 
				getString(R.string.check_update), R.drawable.ic_navigation_next, true));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Rows are added before the adapter is built below, so the list shows both of them from
		// the start.
		buildActionItems();
		setContentView(R.layout.activity_about);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mActionsList = (ListView) findViewById(R.id.lstAboutActions);
		mActionsList.setAdapter(new AboutActionsAdapter(this, 
				R.layout.view_about_action, mActionItems));
		mActionsList
				.setOnItemClickListener(new ActionItemClickListener());
		
		try {
		    PackageManager pm = getPackageManager();
		    PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
		    
		    TextView tv = (TextView) this.findViewById(R.id.txtVersionNumber);
		    // The version label is followed directly by versionName, with no separator added here;
		    // if the package lookup fails, the text view keeps its layout text and only a log
		    // entry is written.
		    tv.setText(this.getText(R.string.version) + pInfo.versionName);

		} catch (PackageManager.NameNotFoundException e) {
		    Log.e(LOG_TAG, "get package info failed!", e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
				
		switch(item.getItemId()) {
		case android.R.id.home:
			// The up arrow in the action bar behaves exactly like the back key.
			super.onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// Cancelling and clearing the reference stops a pending result from opening the update
        	// dialog; the key still goes on to the default back handling below.
        	if (this.mCheckUpdateTask!=null) {
        		this.mCheckUpdateTask.cancel(true);
        		this.mCheckUpdateTask = null;
        	}
        	break;
		}
		
		return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onDestroy() {
		// A check still running when the screen goes (or turns) is cancelled, so it never shows its
		// dialog on the destroyed screen.
		if (this.mCheckUpdateTask!=null) {
			this.mCheckUpdateTask.cancel(true);
		}
		super.onDestroy();
	}
	
	private class CheckUpdateTask extends AsyncTask<Void, Void, ClientApplication> {
		ProgressDialog mDialog = null;
		ClientApplication mClientApp;
		
		public CheckUpdateTask() {
		}
		
		@Override
	    protected void onPreExecute() {
			// Each tap creates a fresh task, so mDialog is null here and the dialog is built once
			// per check.
			if (mDialog==null) {
				mDialog = new ProgressDialog(AboutActivity.this);
				mDialog.setTitle(R.string.check_update);
				mDialog.setMessage(AboutActivity.this.getText(R.string.msg_please_wait));
				mDialog.setIndeterminate(true);
				mDialog.setCancelable(true);
				// Cancelling the progress dialog, for example with the back key, cancels the task,
				// so onPostExecute is skipped and no update dialog appears.
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (AboutActivity.this.mCheckUpdateTask!=null) {
							AboutActivity.this.mCheckUpdateTask.cancel(true);
							AboutActivity.this.mCheckUpdateTask = null;
						}
					}
				});
				mDialog.show();
			}
		}
		
		@Override
	    protected ClientApplication doInBackground(Void... params) {
			mClientApp = AboutActivity.this.getFacade().getCurrentClientApp();
	        return mClientApp;
	    }
		
		@Override
		protected void onPostExecute(ClientApplication result) {
			// caVersion stays null unless a strictly newer version is found, and the dialog then
			// gets null. Example: installed 1.2, server lists 1.3 and 1.0; after the ascending
			// sort the last entry 1.3 beats 1.2, so the 1.3 record is passed. If the newest listed
			// is 1.2 or lower, or the fetch returned null, null is passed.
			ClientAppVersion caVersion = null;
			
			if (result!=null) {
				AppVersion current = AboutActivity.this.getFacade().getCurrentVersion();
				List<AppVersion> versions = AppVersion.toAppVersions(result.Versions);
				if (versions.size()>0) {
					Collections.sort(versions);
					AppVersion latest = versions.get(versions.size()-1);
					if (latest.compareTo(current)>0) {
						current = latest;
						for (ClientAppVersion v : result.Versions) {
							// The record is found by comparing its raw Version text with
							// latest.toString(); if no text matches exactly, caVersion stays null
							// even though a newer version exists.
							if (v.Version.equals(current.toString())) {
								caVersion = v;
								break;
							}
						}
					}
				}
			}
			
			// The progress dialog is closed before the result dialog is shown, so the two never
			// stack.
			if (this.mDialog!=null) {
				this.mDialog.dismiss();
			}
			
			VersionUpdateDialog vud = new VersionUpdateDialog(caVersion);
			vud.show(getSupportFragmentManager(), "VersionUpdateDialog");
		}

		@Override
		protected void onCancelled() {
		}
	}

	private class ActionItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			IAboutAction selectedItem = mActionItems.get(position);
			int itemId = selectedItem.getId();

			if (itemId==IAboutAction.ITEM_ID_TERM_POLICY) {
				Intent i = new Intent(AboutActivity.this, TermsAndPolicyActivity.class);
				startActivity(i);
				return;
			} 
			
			if (itemId==IAboutAction.ITEM_ID_CHECK_UDPATE) {
				// A new task is made per tap because an AsyncTask instance can run only once; the
				// field is overwritten, so an earlier task still running is no longer reachable
				// through it.
				mCheckUpdateTask = new CheckUpdateTask();
				mCheckUpdateTask.execute();
				return;
			}
		}
	}
}
