/*
 * Short identifiers for the applications and a check that a given id is one of the listed ones.
 * The ids are not contiguous: 0, 1, 10 and 11 have no constant, so isValidApplication rejects
 * them.
 */
package com.elvalix.android.apisdk.models;

public class eWPApplicationID {

    public static final short EBilling = 2;
    public static final short WebQuality = 3;
    public static final short WebEchoWithAlwaysOnControl = 4;
    public static final short MeetingControl = 5;
    public static final short ConferenceCostManager = 6;
    public static final short AlwaysOnProvisioning = 7;
    public static final short AlwaysOnControl = 8;
    public static final short WebEchoControl = 9;
    public static final short MyEvents = 12;

    /**
     * Returns true only when id equals one of the constants above, compared one by one. For
     * example, MyEvents (12) gives true and 10 gives false. A new constant must also be added to
     * this chain to count as valid.
     */
    public static boolean isValidApplication(short id) {

        return (id == eWPApplicationID.EBilling
                || id == eWPApplicationID.EBilling
                || id == eWPApplicationID.WebQuality
                || id == eWPApplicationID.WebEchoWithAlwaysOnControl
                || id == eWPApplicationID.MeetingControl
                || id == eWPApplicationID.ConferenceCostManager
                || id == eWPApplicationID.AlwaysOnProvisioning
                || id == eWPApplicationID.AlwaysOnControl
                || id == eWPApplicationID.WebEchoControl
                || id == eWPApplicationID.MyEvents);
    }

}
