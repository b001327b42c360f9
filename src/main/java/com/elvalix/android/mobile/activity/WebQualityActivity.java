/*
 * A concrete web-view screen that uses WebViewBaseActivity as it is, adding no members.
 */
package com.elvalix.android.mobile.activity;

public class WebQualityActivity extends WebViewBaseActivity {

}
