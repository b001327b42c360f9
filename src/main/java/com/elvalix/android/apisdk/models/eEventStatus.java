/*
 * Lifecycle states of an event. Each constant is written by Gson as its annotation string, "0" to
 * "3", and get_value returns the matching int.
 */
package com.elvalix.android.apisdk.models;

import com.google.gson.annotations.SerializedName;

public enum eEventStatus {

    @SerializedName("0")
    Scheduled(0),
    @SerializedName("1")
    Cancelled(1),
    @SerializedName("2")
    Complete(2),
    @SerializedName("3")
    Deleted(3);

    private final int _value;

    public int get_value() {
        return _value;
    }

    eEventStatus(int value) {
        _value = value;
    }
}
