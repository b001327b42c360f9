/*
 * Numeric identifiers for the client applications, from 1 to 4, kept as plain int constants.
 */
package com.elvalix.android.apisdk.models;

public class eClientApplicationID {
    public static final int ClientCornerForOutlook2007 = 1;
    public static final int ClientCornerForOutlook2010 = 2;
    public static final int ClientCornerForOutlook2013 = 3;
    public static final int ElvaLixMobileForAndroid = 4;
}
