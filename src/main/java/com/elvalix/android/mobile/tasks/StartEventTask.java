/*
 * Starts an event by phone or through the always-on control screen. It resolves either an event by
 * id or a leader by id, trying local data first and then the API. It then builds a dial string of
 * the number, five comma pauses, the passcode and "#". OpHandled events always place a call and
 * start PhoneStateMonitorService. Always-on conferences also call unless dial-out is allowed and
 * dial-in is not forced, in which case AlwaysOnControlActivity opens. The fields mIsDialingIn and
 * mIsForceDialIn carry those decisions to onPostExecute, which toasts only when dialing and keeps
 * the activity open only for forced dial-in.
 */
package com.elvalix.android.mobile.tasks;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.apisdk.models.WPAppAccount;
import com.elvalix.android.apisdk.models.eEventType;
import com.elvalix.android.apisdk.models.eWPApplicationID;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AlwaysOnControlActivity;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.exception.NoNetworkException;
import com.elvalix.android.mobile.service.PhoneStateMonitorService;

import java.util.List;

/**
 * 
 * This background process starts either a 'now' event or an always-on
 * conference by calling on behalf of its leader, or by opening the
 * always-on control app.
 * 
 */
public class StartEventTask extends
		AsyncTask<StartEventTaskParam, Void, Void> {

	private static final String LOG_TAG = StartEventTask.class.getName();

	private AppBaseActivity mContext = null;

	/**
	 * Starts true and turns false only when the control screen is opened instead of a call;
	 * onPostExecute reads it to decide on the calling toast.
	 */
	private boolean mIsDialingIn = true;
	/**
	 * Copied from the parameter; it forces the phone path for always-on conferences and stops
	 * onPostExecute from finishing the activity.
	 */
	private boolean mIsForceDialIn = false;
	
	public StartEventTask(final AppBaseActivity context) {
		super();
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		assert mContext != null;

		if (mContext instanceof MyEventsActivity) {
			((MyEventsActivity) mContext).showWorkingProgress(true);
		}
	}

	@Override
	protected void onCancelled() {
		assert mContext != null;

		if (mContext instanceof MyEventsActivity) {
			((MyEventsActivity) mContext).showWorkingProgress(false);
		}
		mContext.finish();
	}

	@Override
	protected Void doInBackground(StartEventTaskParam... args) {
		try {
			assert mContext != null;
			StartEventTaskParam param = args[0];
			assert param != null;
			mIsForceDialIn = param.IsForceDialIn;

			boolean isAlwaysOnEvent = false;
			EventLeader evtLeader = null;
			// 'Now' event (either normal 'now' event or secured always-on
			// event)
			// vs.
			// pure Always-on event started from the quick start bar.
			String dialString = "";
			// Event path: either a normal "now" event or an always-on event reached through its
			// event record.
			if (!param.IsByLeaderId) { // Now event (either normal or secured
										// always-on event).
				if (param.EventId != null && param.EventId.length() > 0) {
					// Try to load the specific event whether in the associated
					// DB or not.
					Event event = mContext.getFacade()
							.getEvent(param.EventId);
					// Not stored locally, so the event is fetched from the API and wrapped in a
					// new Event holding only the transaction.
					if (event == null) {
						EventTransaction eventTran = mContext
								.getFacade()
								.getApiEventManagementService()
								.getEvent(param.EventId);
						event = new Event();
						event.EventTran = eventTran;
					}
					if (event != null) {
						// An event that is no longer ready toasts, cancels and returns, so
						// onCancelled hides progress and finishes the activity.
						if (!mContext.getFacade()
								.isReadyToStart(event.EventTran)) {
							mContext.getFacade().showToastNotification(
									true,
									R.string.event_no_longer_available_to_start,
									null, Toast.LENGTH_LONG);
							cancel(true);
							return null;
						}
						evtLeader = event.EventTran.Leader;
						// Each comma is a dialer pause; five of them come between the number and
						// the passcode.
						int passcodePauseCount = 5;
						StringBuilder sb = new StringBuilder();

						// OpHandled events dial the leader dial-in number, falling back to the
						// event toll-free number and then to the leader's own toll-free number.
						// Any other type counts as always-on and dials the leader's number.
						if (event.EventTran.ConfType == eEventType.OpHandled) { // Normal
																				// Now
																				// Event.
							// OpHandled event only, not always-on event.
							if (event.EventTran.LeaderDialInNbr != null
									&& event.EventTran.LeaderDialInNbr.length() > 0) {
								sb.append(event.EventTran.LeaderDialInNbr);
							} else {
								sb.append(event.EventTran.TollfreeNbr != null
										&& event.EventTran.TollfreeNbr
												.length() > 0 ? event.EventTran.TollfreeNbr
										: event.EventTran.Leader.TollFreeNbr); // pull
																				// from
																				// Leader
																				// number.
							}
						} else { // Always-on nested event destined by the
									// always-on account.
							isAlwaysOnEvent = true;
							sb.append(event.EventTran.Leader.TollFreeNbr);
						}
						for (int i = 0; i < passcodePauseCount; i++) {
							sb.append(",");
						}
						// Use the event passcode if the event requires one,
						// otherwise the leader passcode.
						if (event.EventTran.RequiresPasscode) {
							sb.append(event.EventTran.LeaderPasscode);
						} else {
							sb.append(event.EventTran.Leader.LeaderPasscode);
						}
						sb.append("#");
						// For number N and passcode P the result is "N,,,,,P#".
						dialString = sb.toString();
						// close the notification for the now event.
						NotificationManager notificationManager = (NotificationManager) mContext
								.getSystemService(Service.NOTIFICATION_SERVICE);
						assert notificationManager != null;
						// Removes any notification posted under the event's Id cast to int.
						notificationManager.cancel((int) event.Id);
					}
				}
			} else { // Pure Always-on account.
				// Leader path: a pure always-on conference, resolved locally first and then
				// through the API.
				if (param.LeaderId != null && param.LeaderId.length() > 0) {
					EventLeader theLeader = mContext
							.getFacade().getDbService()
							.getEventLeader(param.LeaderId);
					if (theLeader == null) {
						theLeader = mContext
								.getFacade()
								.getApiEventManagementService()
								.getEventLeader(false, null, param.LeaderId);
					}
					if (theLeader != null) {
						evtLeader = theLeader;
						isAlwaysOnEvent = true;
						int passcodePauseCount = 5;
						StringBuilder sb = new StringBuilder();
						sb.append(theLeader.TollFreeNbr);
						for (int i = 0; i < passcodePauseCount; i++) {
							sb.append(",");
						}
						sb.append(theLeader.LeaderPasscode);
						sb.append("#");
						dialString = sb.toString();
					}
				}
			}

			// An empty string means no event or leader was resolved, so no call or activity is
			// started.
			if (dialString.equals("")) {
			} else {
				if (isAlwaysOnEvent) {
					// Determine whether to dial out via AOC app or Android
					// phone.
					boolean hasPhoneFeature = mContext.getFacade().hasPhoneFeature();
 
					// A device without telephony defaults to allowing dial-out, that is, to
					// opening the control screen.
					SharedPreferences mSharedPreferences = mContext
							.getSharedPreferences("SHARED_SETTINGS_KEY",
									Activity.MODE_PRIVATE);

					boolean isDailOutAllowed = mSharedPreferences
							.getBoolean(
									"SP_KEY_ALLOW_DIAL_OUT_WHEN_START_EVENT",
									!hasPhoneFeature);

					// A call is placed when dial-out is disallowed or dial-in is forced; otherwise
					// the control screen opens.
					if (!isDailOutAllowed || mIsForceDialIn) { // Dial in
																// via phone.
						String uri = "tel:" + Uri.encode(dialString.trim());
						Intent i = new Intent(Intent.ACTION_CALL);
						i.setData(Uri.parse(uri));
						mContext.startActivity(i);
						// Start the phone state monitor for this event.
						Intent ii = new Intent(mContext,
								PhoneStateMonitorService.class);
						// These extras tell the monitor service that an event started the call and
						// whether forced dial-in applies.
						ii.putExtra(
								"IS_INVOKED_BY_EVENT",
								true);
						ii.putExtra(
								"IS_DIRECT_TO_MAIN_CTRL",
								mIsForceDialIn);
						// Exactly one id is passed to the service, matching the lookup path used
						// above.
						if (!param.IsByLeaderId) {
							ii.putExtra("START_AOC_EVENT_ID", param.EventId);
						} else {
							ii.putExtra("START_AOC_LEADER_ID", param.LeaderId);
						}
						mContext.startService(ii);
					} else { // Go to AOC app.
						// Suppresses the calling toast in onPostExecute.
						mIsDialingIn = false;
						String wpAppAccountId = null;
						List<WPAppAccount> appAccounts = mContext
								.getFacade().getWPAppAccounts(
										eWPApplicationID.AlwaysOnControl);
						// The first account whose LeaderId equals the event leader's wins; with no
						// match the account extra is left out.
						for (WPAppAccount account : appAccounts) {
							if (evtLeader.LeaderId.equals(account.LeaderId)) {
								wpAppAccountId = account.AccountId;
								break;
							}
						}

						Intent i = new Intent(mContext,
								AlwaysOnControlActivity.class);
						// NEW_TASK lets the control screen start as its own task.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("run_mode",
								AlwaysOnControlActivity.MODE_BY_EVENT);

						if (wpAppAccountId != null
								&& wpAppAccountId.length() > 0) {
							i.putExtra("START_WPAPP_ACCOUNT_ID",wpAppAccountId);
						}

						// Leader-started conferences pass no event id to the control screen.
						if (!param.IsByLeaderId) {
							i.putExtra("START_AOC_EVENT_ID", param.EventId);
						}

						// Start AOC control app.
						mContext.startActivity(i);
					}
				} else {
					// Call immediately.
					String uri = "tel:" + Uri.encode(dialString.trim());

					Intent i = new Intent(Intent.ACTION_CALL);
					i.setData(Uri.parse(uri));
					mContext.startActivity(i);
					// Start the phone state monitor.
					Intent ii = new Intent(mContext, PhoneStateMonitorService.class);
					// The monitor for a normal event starts without extras, unlike the always-on
					// call path.
					mContext.startService(ii);
				}
			}
		} catch (DbAccessException dae) {
			assert mContext != null;
			mContext.getFacade().showToastNotification(false, 0,
					dae.getMessage(), Toast.LENGTH_LONG);
		} catch (NoNetworkException nne) {
			assert mContext != null;
			mContext.getFacade()
					.showToastNotification(true,
							R.string.network_unavailable, null,
							Toast.LENGTH_LONG);
		} catch (ApiAccessException aae) {
			assert mContext != null;
			mContext.getFacade().showToastNotification(false, 0,
					aae.getMessage(), Toast.LENGTH_LONG);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		assert mContext != null;

		if (mContext instanceof MyEventsActivity) {
			((MyEventsActivity) mContext).showWorkingProgress(false);
		}

		// No toast is shown when the control screen opened instead of a call.
		if (mIsDialingIn) {
			mContext.getFacade().showToastNotification(true,
					R.string.calling_to_start_event, "", Toast.LENGTH_LONG);
		}

		// The activity stays open only for forced dial-in.
		if (!mIsForceDialIn) {
			mContext.finish();
		}
	}

}
