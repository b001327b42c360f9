/*
 * Declares a WebViewBaseActivity subclass whose body adds no members of its own.
 */
package com.elvalix.android.mobile.activity;

public class ConferenceCostManagerActivity extends WebViewBaseActivity {
}
