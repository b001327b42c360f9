/*
 * Lets the user pick one account of a web application, whose id comes from the fragment arguments,
 * and then opens that account in an embedded web view activity. onCreate must run first to read
 * the id; onCreateDialog then loads all applications from the database service, filters them to
 * the accounts for that id and lists each one as its name with its organization in brackets below
 * it. The chosen index lives in a field shared by the list and OK listeners. On OK, the account's
 * direct URL gets extra query parameters and is passed as the target_url extra to an activity
 * chosen by the id. A database error or a null account list yields no dialog.
 */
package com.elvalix.android.mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalix.android.apisdk.models.WPAppAccount;
import com.elvalix.android.apisdk.models.WPApplication;
import com.elvalix.android.apisdk.models.eWPApplicationID;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AlwaysOnProvisioningActivity;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.activity.ConferenceCostManagerActivity;
import com.elvalix.android.mobile.activity.EbillingActivity;
import com.elvalix.android.mobile.activity.MeetingControlActivity;
import com.elvalix.android.mobile.activity.WebQualityActivity;
import com.elvalix.android.mobile.activity.WebViewBaseActivity;
import com.elvalix.android.mobile.exception.DbAccessException;

import java.util.ArrayList;
import java.util.List;

public class SelectWpAppAccountDialog extends DialogFragment {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = SelectWpAppAccountDialog.class.getName();

    public static final String PARAM_APP_ID = "app_id";

    /**
     * -1 stands for no choice; onCreateDialog resets it from the account count each time the
     * dialog is built.
     */
    private int mSelectedItemIdx = -1;
    /**
     * This default is replaced in onCreate; if the arguments lack the key, Bundle.getShort yields
     * 0 rather than this default.
     */
    private short mWpApplicationId = eWPApplicationID.MyEvents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mSelectedItemIdx and the application id across
        // configuration changes instead of re-creating the fragment.
        this.setRetainInstance(true);
        // The arguments must have been set before the fragment is created, or this dereference
        // throws NullPointerException.
        this.mWpApplicationId = this.getArguments().getShort(PARAM_APP_ID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AppBaseActivity context = (AppBaseActivity) getActivity();
        try {
            WPApplication[] applications = context.getFacade().getDbService().getWPApplications();
            // Narrows all stored applications to the accounts of the one application id this
            // dialog was opened for.
            final List<WPAppAccount> appAccounts = WPApplication.getAppAccounts(applications, this.mWpApplicationId);

            if (appAccounts != null) {
                // A single account is preselected at index 0, so OK works without a tap; with
                // several or none, nothing is checked and OK does nothing until one is picked.
                this.mSelectedItemIdx = (appAccounts.size() == 1) ? 0 : -1;

                List<String> appAccountItems = new ArrayList<String>();
                for (WPAppAccount account : appAccounts) {
                    // Each row is two lines; for example, name Main and organization North give
                    // "Main\n[North]".
                    appAccountItems.add(account.Name + "\n[" + account.Organization + "]");
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(this.getText(R.string.select_account));

                builder.setSingleChoiceItems(
                        appAccountItems.toArray(new CharSequence[appAccountItems.size()]),
                        this.mSelectedItemIdx,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSelectedItemIdx = which;
                            }
                        });

                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mSelectedItemIdx >= 0) {
                            WPAppAccount theAccount = appAccounts.get(mSelectedItemIdx);
                            if (theAccount != null) {
                                // WebViewBaseActivity is the fallback for any id not matched
                                // below, such as MyEvents.
                                Intent i = new Intent(getActivity(), WebViewBaseActivity.class);
                                StringBuilder sb = new StringBuilder();
                                sb.append(theAccount.DirectUrl);
                                // Pick the activity matching the web application id
                                if (mWpApplicationId == eWPApplicationID.EBilling) {
                                    i = new Intent(getActivity(), EbillingActivity.class);
                                    // Only EBilling adds the autologin action, and every id then
                                    // gets IsEmbeddedMode=true. For example, DirectUrl "x?a=1"
                                    // becomes "x?a=1&action=autologin&IsEmbeddedMode=true" for
                                    // EBilling, or "x?a=1&IsEmbeddedMode=true" otherwise.
                                    sb.append("&action=autologin");
                                } else if (mWpApplicationId == eWPApplicationID.AlwaysOnProvisioning) {
                                    i = new Intent(getActivity(), AlwaysOnProvisioningActivity.class);
                                } else if (mWpApplicationId == eWPApplicationID.ConferenceCostManager) {
                                    i = new Intent(getActivity(), ConferenceCostManagerActivity.class);
                                } else if (mWpApplicationId == eWPApplicationID.MeetingControl) {
                                    i = new Intent(getActivity(), MeetingControlActivity.class);
                                } else if (mWpApplicationId == eWPApplicationID.WebQuality) {
                                    i = new Intent(getActivity(), WebQualityActivity.class);
                                }

                                sb.append("&IsEmbeddedMode=true");

                                i.putExtra("target_url", sb.toString());
                                startActivity(i);
                            }
                        }
                    }
                });
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                return builder.create();
            }
        } catch (DbAccessException e) {
            // A database failure is only printed; control falls through to return null, so no
            // dialog is built.
            e.printStackTrace();
        }
        return null;
    }

}
