/*
 * A provisioning screen that adds nothing to its web-view base activity.
 */
package com.elvalix.android.mobile.activity;

public class AlwaysOnProvisioningActivity extends WebViewBaseActivity {
}
