/*
 * Confirms sign-out, then logs the user off in the background and opens the login screen. On OK,
 * the navigation drawer is closed if it is open, and a LogOffTask starts only when none is stored
 * in mLogOffTask. The task shows a cancelable progress dialog, runs the facade's logOffUser off
 * the UI thread, then starts LoginActivity and finishes the current activity. Cancelling the
 * progress dialog cancels the task and clears mLogOffTask.
 */
package com.elvalix.android.mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.activity.LoginActivity;
import com.elvalix.android.mobile.activity.NavBaseActivity;

public class ConfirmUserLogOffDialog extends DialogFragment {
	
	private static final String LOG_TAG = ConfirmUserLogOffDialog.class.getName(); 
	/**
	 * Non-null while a log-off is running; it stops repeated OK taps from starting a second task.
	 */
	private LogOffTask mLogOffTask;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AppBaseActivity context = (AppBaseActivity)getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(R.string.confirm_sign_out_title);
		builder.setIcon(R.drawable.ic_action_warning);
		
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
						
				if(mLogOffTask == null){
					// Close navigation drawer if it's open
					if(context instanceof NavBaseActivity 
							&& ((NavBaseActivity)context).isNavDrawerOpened()){
						((NavBaseActivity)context).toggleNavDrawer();
					}
					
					mLogOffTask = new LogOffTask();
					mLogOffTask.execute();
				}
			}
		});
		
		// Cancel only closes the dialog.
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		
		return builder.create();
	}
			
	private class LogOffTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog mDialog = null;
		/**
		 * Captured when the task is constructed; the progress dialog, the facade call and the
		 * navigation all use this activity.
		 */
		final AppBaseActivity mContext = (AppBaseActivity)getActivity();
		
		public LogOffTask() {
			
		}
		
		@Override
	    protected void onPreExecute() {
			if(mDialog == null){
				mDialog = new ProgressDialog(mContext);
		        mDialog.setTitle(getText(R.string.logging_out));
		        mDialog.setMessage(getText(R.string.msg_please_wait));
		        mDialog.setIndeterminate(true);
		        // Being cancelable lets back trigger the cancel listener below.
		        mDialog.setCancelable(true);
		        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if(mLogOffTask != null){
							// Once cancelled, AsyncTask calls onCancelled instead of
							// onPostExecute, so the login screen is not opened.
							mLogOffTask.cancel(true);
							mLogOffTask = null;
						}
					}
		        });
		        mDialog.show();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Any exception is printed and swallowed, so onPostExecute still opens the login
			// screen after a failed log-off.
			try {
				// Perform log off action 
				mContext.getFacade().logOffUser();				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		 protected void onPostExecute(Void result) {
			
			if(mDialog != null){
				mDialog.dismiss();
			}
			
			// Open login screen
			Intent i = new Intent(mContext, LoginActivity.class);	        			
	        // The login screen is started before finish so the user is not left without a screen.
	        mContext.startActivity(i);
			
			// Finish current screen
	        mContext.finish();
		}
		
		/**
		 * Does nothing, so a cancelled log-off leaves the user on the current screen.
		 */
		@Override
		protected void onCancelled() {
			
		}
	}
}
