/*
 * Recipients a reminder can target. The numbering skips 3, so ToRegPartsForThemselves is "4" with
 * get_value 4 but ordinal 3. Use get_value, not ordinal, for the number.
 */
package com.elvalix.android.apisdk.models;

import com.google.gson.annotations.SerializedName;

public enum eEventReminderType {

    @SerializedName("0")
    ToEventScheduler(0),
    @SerializedName("1")
    ToEventLeader(1),
    @SerializedName("2")
    ToAllRegEventPartsMaster(2),
    @SerializedName("4")
    ToRegPartsForThemselves(4),
    @SerializedName("5")
    ToInviteesForThemselves(5);

    private final int _value;

    public int get_value() {
        return _value;
    }

    eEventReminderType(int value) {
        _value = value;
    }
}
