package com.elvalix.android.mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elvalix.android.apisdk.models.ClientAppVersion;
import com.elvalix.android.apisdk.models.eClientAppVersionType;
import com.elvalix.android.mobile.R;
import com.elvalix.android.mobile.activity.AppBaseActivity;
import com.elvalix.android.mobile.activity.MyEventsActivity;

import java.text.SimpleDateFormat;

public class VersionUpdateDialog extends DialogFragment {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = VersionUpdateDialog.class.getName();

    public static final String PARAM_VERSION = "version";

    private ClientAppVersion mVersion;

    /**
     * The system re-creates a restored dialog with this constructor; onCreate reads the version
     * back from the arguments.
     */
    public VersionUpdateDialog() {
    }

    /**
     * The version goes into the arguments; null means no newer version was found.
     */
    public VersionUpdateDialog(ClientAppVersion version) {
        Bundle args = new Bundle();
        args.putSerializable(PARAM_VERSION, version);
        this.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        // Reading the version from the arguments lets it survive the system re-creating the
        // fragment; a null here selects the no-newer-version layout.
        this.mVersion = (ClientAppVersion) this.getArguments().getSerializable(PARAM_VERSION);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AppBaseActivity context = (AppBaseActivity) getActivity();
        LayoutInflater inflater = context.getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.check_update);

        View versionInfo = inflater.inflate(R.layout.view_version_update, null);
        View lytVersionInfo = versionInfo.findViewById(R.id.lytVersionInfo);
        // The whole version block is hidden when there is no version, leaving only the status
        // text.
        lytVersionInfo.setVisibility(this.mVersion == null ? View.GONE : View.VISIBLE);

        TextView txtUpdateInfo = (TextView) versionInfo.findViewById(R.id.txtUpdateInfo);
        if (this.mVersion == null) {
            txtUpdateInfo.setText(this.getText(R.string.no_newer_version_found));
        } else {
            String appPackageName = this.getActivity().getPackageName();
            PackageManager packageManager = this.getActivity().getPackageManager();
            String playStoreUrl = "market://details?id=" +  appPackageName;
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
            // Both conditions must hold: at least one installed activity resolves the market URL,
            // and the version type is Release. Any other type always links to its own URLs.
            boolean isOpenInPlayStore = packageManager.queryIntentActivities(playStoreIntent, 0).size() > 0
                    && this.mVersion.Type == eClientAppVersionType.Release;

            txtUpdateInfo.setText(this.getText(R.string.newer_version_found));

            TextView txtVersionInfo = (TextView) versionInfo.findViewById(R.id.txtVersionInfo);
            StringBuilder sb = new StringBuilder();
            sb.append(this.mVersion.Version);
            sb.append(this.getText(R.string.space));
            sb.append(this.mVersion.Type);
            // Notes are added after a blank line only when non-empty, so a null or empty
            // AdditionalInfo leaves just the version and type.
            if (this.mVersion.AdditionalInfo != null && this.mVersion.AdditionalInfo.length() > 0) {
                sb.append("\n\n");
                sb.append(this.mVersion.AdditionalInfo);
            }
            txtVersionInfo.setText(sb.toString());

            TextView txtVersionReleaseDate = (TextView) versionInfo.findViewById(R.id.txtVersionReleaseDate);
            // The pattern is fixed to month/day/year whatever the device's date settings.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            txtVersionReleaseDate.setText(sdf.format(this.mVersion.ReleaseDate));

            TextView txtVersionDetails = (TextView) versionInfo.findViewById(R.id.txtVersionDetails);
            // String.format fills the click_here text with the chosen URL, and Html.fromHtml
            // renders it; Linkify and LinkMovementMethod make the resulting link open on a tap.
            txtVersionDetails.setText(Html.fromHtml(String.format(getString(R.string.click_here), isOpenInPlayStore ? playStoreUrl : this.mVersion.InformationUrl)));
            Linkify.addLinks(txtVersionDetails, Linkify.ALL);
            txtVersionDetails.setMovementMethod(LinkMovementMethod.getInstance());
            // A long press bypasses the store choice and always opens InformationUrl, closing the
            // dialog first.
            txtVersionDetails.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    VersionUpdateDialog.this.dismiss();
                    VersionUpdateDialog.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VersionUpdateDialog.this.mVersion.InformationUrl)));
                    return true;
                }
            });

            TextView txtVersionDownload = (TextView) versionInfo.findViewById(R.id.txtVersionDownload);
            txtVersionDownload.setText(Html.fromHtml(String.format(getString(R.string.click_here), isOpenInPlayStore ? playStoreUrl : this.mVersion.DownloadUrl)));
            Linkify.addLinks(txtVersionDownload, Linkify.ALL);
            txtVersionDownload.setMovementMethod(LinkMovementMethod.getInstance());
            // Like the details link, a long press always opens DownloadUrl even when the tap
            // target is the store page.
            txtVersionDownload.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    VersionUpdateDialog.this.dismiss();
                    VersionUpdateDialog.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VersionUpdateDialog.this.mVersion.DownloadUrl)));
                    return true;
                }
            });
        }

        builder.setView(versionInfo);

        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The explicit dismiss is issued only when the host is a MyEventsActivity.
                if (context instanceof MyEventsActivity) {
                    VersionUpdateDialog.this.dismiss();
                }
            }
        });
        return builder.create();
    }
}
