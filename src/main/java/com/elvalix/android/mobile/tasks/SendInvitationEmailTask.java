/*
 * Builds a plain-text email invitation for an event, looked up by event id, or for a leader,
 * looked up by leader id. It opens a chooser with startActivityForResult, so the result returns to
 * the activity under a request code that tells which kind of invite was sent. Lookups try local
 * data first and fall back to the API. onPreExecute toasts and shows the working indicator on
 * MyEventsActivity, and onPostExecute or onCancelled hides it. Data, network and API failures end
 * as toasts, and no chooser opens.
 */
package com.elvalix.android.mobile.tasks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.bo.Event;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.exception.NoNetworkException;
import com.elvalix.android.mobile.util.Utility;

/**
 * 
 * This background process tries to send invitation email to join a conference event.
 * 
 */
public class SendInvitationEmailTask extends
		AsyncTask<SendInvitationEmailTaskParam, Void, Void> {

	private static final String LOG_TAG = SendInvitationEmailTask.class.getName();
	
	private AppBaseActivity mContext = null;

	public SendInvitationEmailTask(final AppBaseActivity context) {
		super();
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		assert mContext != null;
		mContext.getFacade().showToastNotification(true, R.string.preparing_send_invite_email, "", Toast.LENGTH_SHORT);

		if (mContext instanceof MyEventsActivity) {
			((MyEventsActivity) mContext).showWorkingProgress(true);
		}
	}

	@Override
	protected Void doInBackground(SendInvitationEmailTaskParam... args) {
		assert mContext != null;
		SendInvitationEmailTaskParam param = args[0];
		assert param != null;

		// Proceeds only if the id selected by IsByLeaderId is non-empty; for example
		// IsByLeaderId=true with LeaderId="" makes both negated clauses true and the task returns,
		// while onPostExecute still hides the indicator.
		if (!(!param.IsByLeaderId && param.EventId != null && param.EventId
				.length() > 0)
				&& !(param.IsByLeaderId && param.LeaderId != null && param.LeaderId
						.length() > 0)) {
			return null;
		}

		try {
			// Both ids are stored on the activity before the chooser opens; the one not selected
			// by IsByLeaderId may be null.
			if (mContext instanceof MyEventsActivity) {
				((MyEventsActivity)mContext).setStartEventLeaderId(param.LeaderId);
				((MyEventsActivity)mContext).setStartEventId(param.EventId);
			}
			
			// Stage 1: prepare email content.

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setData(Uri.parse("mailto:"));
			emailIntent.setType("text/plain");
			// Recipient and CC lists are left empty for the user to fill in the mail app.
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
			emailIntent.putExtra(Intent.EXTRA_CC, new String[] {});

			if (!param.IsByLeaderId) {
				Event event = mContext.getFacade().getEvent(
						param.EventId);
				// Not stored locally, so the event is fetched from the API and wrapped in a new
				// Event holding only the transaction.
				if (event == null) {
					EventTransaction eventTran = mContext
							.getFacade()
							.getApiEventManagementService()
							.getEvent(param.EventId);
					event = new Event();
					event.EventTran = eventTran;
				}
				assert event != null;

				StringBuilder sb = new StringBuilder();
				if (param.IsForStartEvent) {
					sb.append(mContext.getText(R.string.join_space));
				} else {
					sb.append(mContext.getText(R.string.invitation_for_event_space));
				}
				// For subject S and leader name L the result is text(join_space) + "'S'" +
				// text(space_now) + text(space_with_space) + L when starting. Otherwise it begins
				// with text(invitation_for_event_space) and omits space_now. An empty subject
				// drops the quoted part.
				sb.append(
						event.EventTran.ConferenceSubject != null
										&& event.EventTran.ConferenceSubject
												.length() > 0 ? ("\'" + event.EventTran.ConferenceSubject + "\'") : "")
						.append(param.IsForStartEvent ? mContext.getText(R.string.space_now) : "")
						.append(mContext.getText(R.string.space_with_space)).append(
								event.EventTran.Leader.Name);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, sb.toString());
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						Utility.getJoinEventBody(event.EventTran,
								false));
				

			} else {
				EventLeader theLeader = mContext
						.getFacade().getDbService()
						.getEventLeader(param.LeaderId);
				// The local leader record is missing, so it is fetched from the API by leader id.
				if (theLeader == null) {
					theLeader = mContext
							.getFacade()
							.getApiEventManagementService()
							.getEventLeader(false, null, param.LeaderId);
				}
				// If no leader is found, no subject is set, and the subject check below skips the
				// chooser.
				if (theLeader != null) {
					StringBuilder sb = new StringBuilder();
					sb.append(mContext.getText(R.string.join_event_now_with_space))
							.append(theLeader.Name);
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, sb.toString());
					emailIntent.putExtra(Intent.EXTRA_TEXT,
							Utility.getJoinEventBody(theLeader,
									false, false, false));
				}
			}

			Bundle data = emailIntent.getExtras();
			// The chooser opens only when a non-empty subject was set on one of the paths above.
			if (data != null) {
				String subject = data.getString(Intent.EXTRA_SUBJECT);
				if (subject != null && subject.length() > 0) {
					// Stage 2: send email; the request code tells the caller which kind of invitation was sent.
					int requestCode = MyEventsActivity.IRC_SendInviteEmailForEvent;
					if (param.IsForStartEvent) {
						requestCode = param.IsByLeaderId ? MyEventsActivity.IRC_SendInviteEmailWhenStartEventByLeader : 
							MyEventsActivity.IRC_SendInviteEmailWhenStartEventByEvent;
					}
					mContext.startActivityForResult(Intent.createChooser(
							emailIntent, mContext
									.getText(R.string.mi_send_invite_email)),
							requestCode);
				}
			}
		} catch (DbAccessException dae) {
			dae.printStackTrace();
			// Database errors show their raw message; network loss uses the fixed
			// network_unavailable string.
			mContext.getFacade().showToastNotification(false, 0, dae.getMessage(), Toast.LENGTH_LONG);
		} catch (NoNetworkException nne) {
			nne.printStackTrace();
			mContext.getFacade().showToastNotification(true, R.string.network_unavailable, null, Toast.LENGTH_LONG);
		} catch (ApiAccessException aae) {
			aae.printStackTrace();
			mContext.getFacade().showToastNotification(false, 0, aae.getMessage(), Toast.LENGTH_LONG);
		} catch (ActivityNotFoundException anfe) {
			anfe.getMessage();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		assert mContext != null;

		if (mContext instanceof MyEventsActivity) {
			((MyEventsActivity) mContext).showWorkingProgress(false);
		}
	}

	@Override
	protected void onCancelled() {
		assert mContext != null;

		if (mContext instanceof MyEventsActivity) {
			((MyEventsActivity) mContext).showWorkingProgress(false);
		}
	}
}
