package com.elvalix.android.mobile.activity;

/**
 * An activity for displaying the event meeting control. 
 *
 */
public class MeetingControlActivity
        extends WebViewBaseActivity
{
}
