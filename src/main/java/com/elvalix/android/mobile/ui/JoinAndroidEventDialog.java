package com.elvalix.android.mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.bo.AndroidEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Asks whether to join the event given by PARAM_EVENT_ID. Any dismissal finishes the hosting
 * activity.
 */
public class JoinAndroidEventDialog extends DialogFragment {

	private static final String LOG_TAG = JoinAndroidEventDialog.class
			.getName();
	public static final String PARAM_EVENT_ID = "event_id";

	private long mEventId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);

		Bundle arguments = getArguments();
		// getLong yields 0 when the argument is absent.
		mEventId = arguments.getLong(PARAM_EVENT_ID);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Stays null when the event is not found or loading throws.
		AlertDialog dialog = null;
		final AppBaseActivity context = (AppBaseActivity) getActivity();
		AndroidEvent theEvent;

		try {
			theEvent = context.getFacade().getAndroidEvent(mEventId);
			if (theEvent != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
				// The true call supplies the start time and the false call the end time.
				Calendar dtStart = theEvent.getLocalTime(true);
				Calendar dtEnd = theEvent.getLocalTime(false);

				StringBuilder sb = new StringBuilder();
				// Append Title
				sb.append((theEvent.Title != null && theEvent.Title.length() > 0) ? theEvent.Title
						: getText(R.string.no_subject).toString());

				// Append Time
				sb.append("\n\n");
				// Only hours and minutes are shown, e.g. "09:00 AM - 10:30 AM".
				sb.append(sdf.format(dtStart.getTime()) + " - "
						+ sdf.format(dtEnd.getTime()));

				builder.setIcon(R.drawable.ic_info);
				builder.setTitle(getText(R.string.join_event_now).toString()
						+ "?");
				builder.setMessage(sb.toString());

				builder.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// The join request is made before dismiss, because dismissing
								// finishes the activity.
								context.getFacade().joinAndroidEvent(mEventId);
								JoinAndroidEventDialog.this.dismiss();
							}
						});

				builder.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

				dialog = builder.create();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (dialog == null) {
			// Nothing to ask about: no dialog is shown, and the screen closes as after a dismissal.
			setShowsDialog(false);
			context.finish();
		}
		return dialog;
	}

	@Override
	public void onDestroyView() {
		// The retained dialog is shown again after a rotation: the dismissal of the old one must
		// not reach onDismiss and close the new screen.
		if (getDialog() != null) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		final AppBaseActivity context = (AppBaseActivity) getActivity();
		// This runs on every dismissal by the user, both after OK and after Cancel.
		context.finish();
	}
}
