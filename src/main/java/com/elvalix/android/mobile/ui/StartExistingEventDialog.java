/*
 * Asks the user to confirm starting a scheduled event now, with one checkbox for sending the
 * invite email. The event id comes from the arguments in onCreate, and onCreateDialog fetches the
 * event through the events activity's facade. The dialog is built only if the event exists and is
 * Scheduled. The checkbox state is kept in a field, and the OK handler passes it with the id to
 * startEventById on the host activity.
 */
package com.elvalix.android.mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalix.android.apisdk.models.eEventStatus;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.bo.Event;

public class StartExistingEventDialog extends DialogFragment {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = StartExistingEventDialog.class.getName();

    public static final String PARAM_EVENT_ID = "event_id";

    private String mEventId;
    /**
     * Starts unchecked; because the instance is retained, a changed value survives rotation and
     * seeds the checkbox's initial state when the dialog is rebuilt.
     */
    private boolean mIsSendInviteEmail = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        this.mEventId = this.getArguments().getString(PARAM_EVENT_ID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AppBaseActivity context = (AppBaseActivity) getActivity();
        AlertDialog alertDialog = null;

        try {
            // Casts straight to MyEventsActivity although context is typed as AppBaseActivity; a
            // ClassCastException here is caught below and leaves no dialog.
            Event event = ((MyEventsActivity)context).getFacade().getEvent(this.mEventId);
            // Only events in Scheduled status get a dialog; all others return null and show nothing.
            if (event != null && event.EventTran.StatusID == eEventStatus.Scheduled) {
                String[] choiceItems = {this.getText(R.string.mi_send_invite_email).toString() };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                StringBuilder sb = new StringBuilder();
                sb.append(this.getText(R.string.start_space));
                // The subject is quoted when non-empty; for example, subject Review gives the
                // start_space text, then 'Review', then the space_now text and "?". A null or
                // empty subject uses the no_subject text without quotes.
                sb.append(event.EventTran.ConferenceSubject != null && event.EventTran.ConferenceSubject.length() > 0 ? "'" + event.EventTran.ConferenceSubject + "'" : this.getText(R.string.no_subject).toString());
                sb.append(this.getText(R.string.space_now) + "?");

                builder.setTitle(sb.toString());
                builder.setIcon(R.drawable.ic_info);
                builder.setMultiChoiceItems(choiceItems, new boolean[]{ this.mIsSendInviteEmail },
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                mIsSendInviteEmail = isChecked;
                            }
                        });
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (context instanceof MyEventsActivity) {
                            ((MyEventsActivity)context).startEventById(mEventId, mIsSendInviteEmail);
                            StartExistingEventDialog.this.dismiss();
                        }
                    }
                });
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                alertDialog = builder.create();
            }
        } catch (Exception e) {
            // Any failure, including one from the facade, is printed and leaves alertDialog null.
            e.printStackTrace();
        }
        // With no dialog, the fragment must not go on to show one (that would fail on a null dialog).
        if (alertDialog == null) {
            setShowsDialog(false);
        }

        return alertDialog;
    }
}
