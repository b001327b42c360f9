/*
 * Shows a single-choice list of time zones taken from the hosting events activity's facade, with
 * one label per zone produced by Utility.getTimeZoneText. The tapped row index is kept in a field
 * that the OK handler reads back to look up the matching TimeZone in the same list, so labels and
 * zones must stay in the same order.
 */
package com.elvalix.android.mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.MyEventsActivity;
import com.elvalix.android.mobile.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class SelectTimeZoneDialog extends DialogFragment {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = SelectTimeZoneDialog.class.getName();

    /**
     * -1 means no row is checked; setSingleChoiceItems takes it as the initial checked item, and
     * the OK handler acts only on an index of 0 or more.
     */
    private int mSelectedTimeZoneIdx = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast requires a MyEventsActivity host; any other host throws ClassCastException
        // here.
        final MyEventsActivity context = (MyEventsActivity) getActivity();
        final List<TimeZone> tzs = context.getFacade().getTimeZones();
        AlertDialog alertDialog = null;

        // When the facade returns no list, no builder runs and the method returns null.
        if (tzs != null) {
            List<String> tzItems = new ArrayList<String>();
            // Label i is built from tzs.get(i), which is what lets the picked index map back to
            // its zone.
            for (TimeZone item : tzs) tzItems.add(Utility.getTimeZoneText(item));

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getText(R.string.select_timezone));

            builder.setSingleChoiceItems(
                    tzItems.toArray(new CharSequence[tzItems.size()]),
                    mSelectedTimeZoneIdx, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSelectedTimeZoneIdx = which;
                        }
                    });

            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (mSelectedTimeZoneIdx >= 0) {
                        TimeZone tz = tzs.get(mSelectedTimeZoneIdx);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            alertDialog = builder.create();
        }
        return alertDialog;
    }
}
