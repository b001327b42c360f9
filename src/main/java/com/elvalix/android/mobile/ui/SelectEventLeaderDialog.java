/*
 * Lets the user pick one event leader from the local database and sends that leader a start-event
 * invitation email. onCreateDialog builds a single-choice list in which every row shows the
 * leader's name, passcode and organization. Tapping a row stores its index in mSelectedItemIdx,
 * and OK hands the chosen leader's id to SendInvitationEmailTask. When the leader list is null or
 * the database read fails, no dialog is built and null is returned.
 */
package com.elvalix.android.mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.exception.DbAccessException;
import com.elvalix.android.mobile.tasks.SendInvitationEmailTask;
import com.elvalix.android.mobile.tasks.SendInvitationEmailTaskParam;

import java.util.ArrayList;
import java.util.List;

public class SelectEventLeaderDialog extends DialogFragment {
	private static final String LOG_TAG = SelectEventLeaderDialog.class
			.getName();

	/**
	 * -1 means no row is selected, and OK then does nothing.
	 */
	private int mSelectedItemIdx = -1;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final AppBaseActivity context = (AppBaseActivity) getActivity();

		try {

			final List<EventLeader> leaders = context.getFacade().getDbService()
					.getEventLeaders();

			if (leaders != null) {

				// A single leader is preselected so OK works without a tap. With three leaders the
				// index is -1 until a row is tapped. An empty list also gives 0, and the
				// IndexOutOfBoundsException from get(0) is caught on OK.
				mSelectedItemIdx = (leaders.size() > 1) ? -1 : 0;

				List<String> leaderItems = new ArrayList<String>();
				for (EventLeader leader : leaders) {
					// Row layout: last name, the comma_space text, first name, " / ", passcode,
					// then the organization in brackets on a second line.
					leaderItems.add(leader.getLastName()
							+ getText(R.string.comma_space)
							+ leader.getFirstName() + " / "
							+ leader.LeaderPasscode + "\n["
							+ leader.Organization + "]");
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Select leader to start new event");
				builder.setSingleChoiceItems(
						leaderItems.toArray(new CharSequence[leaderItems.size()]),
						mSelectedItemIdx, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// A tap only records the index; the choice takes effect on OK.
								mSelectedItemIdx = which;
							}
						});

				builder.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								if (mSelectedItemIdx >= 0) {
									try {
										EventLeader theLeader = leaders
												.get(mSelectedItemIdx);

										if (theLeader != null) {
											// Send start event invitation email
											// to selected leader
											SendInvitationEmailTask startEvent = new SendInvitationEmailTask(
													context);
											SendInvitationEmailTaskParam param = new SendInvitationEmailTaskParam();
											// Marks the request as a start-event invitation
											// addressed by leader id rather than by other fields.
											param.IsForStartEvent = true;
											param.IsByLeaderId = true;
											param.LeaderId = theLeader.LeaderId;
											// The email is sent asynchronously while the dialog
											// closes.
											startEvent
													.execute(new SendInvitationEmailTaskParam[] { param });
										}
									} catch (IndexOutOfBoundsException e) {
										e.printStackTrace();
									}
								}
							}
						});

				builder.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// NOP
							}
						});

				return builder.create();
			}

		} catch (DbAccessException e) {
			e.printStackTrace();
		}

		return null;
	}
}
