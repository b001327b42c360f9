/*
 * Ways a reminder can be delivered. The numbers have a gap: Notification serializes as "6" and
 * get_value returns 6, although its ordinal is 3.
 */
package com.elvalix.android.apisdk.models;

import com.google.gson.annotations.SerializedName;

public enum eEventReminderMethod {

    @SerializedName("0")
    Email(0),
    @SerializedName("1")
    Call(1),
    @SerializedName("2")
    SMS(2),
    @SerializedName("6")
    Notification(6);

    private final int _value;

    public int get_value() {
        return _value;
    }

    eEventReminderMethod(int value) {
        _value = value;
    }

}
