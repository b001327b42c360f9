/*
 * Shows a read-only dialog with the details of one audio participant, whose JSON arrives in the
 * fragment arguments. onCreate parses that JSON once into mParticipant, and onCreateDialog builds
 * the message from it. The message lists each non-empty field as a labelled line, turns the
 * connect and disconnect timestamps into time of day, and ends with the total minutes. The single
 * OK button dismisses the fragment.
 */
package com.elvalix.android.mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalix.android.apisdk.ApiAccessException;
import com.elvalix.android.apisdk.models.AudioParticipant;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AudioParticipantDetailsDialog extends DialogFragment {

	private static final String LOG_TAG = AudioParticipantDetailsDialog.class
			.getName();
	/**
	 * Argument key for the participant JSON; onCreate reads it without a fallback, so the caller
	 * must set it before the fragment is created.
	 */
	public static final String PARAM_PARTICIPANT_JSON = "participant_json";

	private AudioParticipant mParticipant;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The retained fragment survives activity recreation, so the JSON is parsed only once
		// while onCreateDialog runs again for each new activity.
		setRetainInstance(true);

		Bundle arguments = getArguments();
		try {
			// A parse failure is only printed, not rethrown, and mParticipant is left unassigned.
			mParticipant = AudioParticipant.fromJson(arguments
					.getString(PARAM_PARTICIPANT_JSON));
		} catch (ApiAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AppBaseActivity context = (AppBaseActivity) getActivity();

		// Parses the stored timestamps with the US locale so the AM/PM marker is read the same on
		// any device, e.g. "03/14/2015 02:05:09 PM".
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		// Formats only the time of day in the device's default locale; the example above becomes
		// "02:05:09 PM".
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");

		StringBuilder sb = new StringBuilder();

		// Each optional field adds "label + value + newline" only when it is non-null and
		// non-empty, so missing fields leave no bare label.
		if (mParticipant.FirstName != null && mParticipant.FirstName.length() > 0)
			sb.append(getText(R.string.first_name_colon_space) + mParticipant.FirstName + "\n");

		if (mParticipant.LastName != null && mParticipant.LastName.length() > 0)
			sb.append(getText(R.string.last_name_colon_space) + mParticipant.LastName + "\n");

		if (mParticipant.PIN != null && mParticipant.PIN.length() > 0)
			sb.append(getText(R.string.pin_colon_space) + mParticipant.PIN + "\n");

		if (mParticipant.Phone != null && mParticipant.Phone.length() > 0)
			sb.append(getText(R.string.phone_colon_space) + mParticipant.Phone + "\n");

		if (mParticipant.ANI != null && mParticipant.ANI.length() > 0)
			sb.append(getText(R.string.ani_colon_space) + mParticipant.ANI + "\n");

		if (mParticipant.DNIS != null && mParticipant.DNIS.length() > 0)
			sb.append(getText(R.string.dnis_colon_space) + mParticipant.DNIS + "\n");

		// A time that fails to parse drops only its own line; the rest of the message is still
		// shown. A participant still on the call has no disconnect time, and no line for it.
		try {
			// A connect time is always attempted; a value that does not match df skips only this
			// line.
			sb.append(getText(R.string.connect_time_colon_space)
					+ sdf.format(df.parse(mParticipant.ConnectTime)) + "\n");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			if (mParticipant.DisconnectTime != null)
				sb.append(getText(R.string.disconnect_time_colon_space)
						+ sdf.format(df.parse(mParticipant.DisconnectTime)) + "\n");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Added last with no trailing newline; an int, so it always shows, e.g. "0" for a
		// participant with no minutes.
		sb.append(getText(R.string.total_minutes_colon_space) + Integer.toString(mParticipant.TotalMinutes));

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_info);
		builder.setTitle(mParticipant.getFullName());
		builder.setMessage(sb.toString());
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				AudioParticipantDetailsDialog.this.dismiss();
			}
		});

		return builder.create();
	}
}
