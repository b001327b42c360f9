/*
 * Action names as lowercase string constants, for example ViewEvent is "viewevent".
 */
package com.elvalix.android.apisdk.models;

public class eWpApplicationAction {
    public static final String AddEvent = "addevent";
    public static final String AutoLogin = "autologin";
    public static final String ListEvent = "listevent";
    public static final String ViewEvent = "viewevent";
    public static final String AttendEvent = "attendevent";
}
