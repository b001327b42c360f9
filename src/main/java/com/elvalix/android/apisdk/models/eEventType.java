/*
 * The two kinds of event. Gson maps OpHandled to "0" and AlwaysOn to "1", and get_value returns
 * the same number.
 */
package com.elvalix.android.apisdk.models;

import com.google.gson.annotations.SerializedName;

public enum eEventType {

    @SerializedName("0")
    OpHandled(0),
    @SerializedName("1")
    AlwaysOn(1);

    private final int _value;

    public int get_value() {
        return _value;
    }

    eEventType(int value) {
        _value = value;
    }
}
