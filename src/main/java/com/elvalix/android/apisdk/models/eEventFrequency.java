/*
 * Frequencies an event can run with. Gson reads and writes each constant as the string in its
 * annotation, for example RecurringByPeriod as "1". get_value returns the same number as an int.
 */
package com.elvalix.android.apisdk.models;

import com.google.gson.annotations.SerializedName;

public enum eEventFrequency {

    @SerializedName("0")
    OneTime(0),

    @SerializedName("1")
    RecurringByPeriod(1),

    @SerializedName("2")
    RecurringByDates(2),

    @SerializedName("3")
    OnDemand(3),

    @SerializedName("4")
    ASAP(4);

    private final int _value;

    public int get_value() {
        return _value;
    }

    eEventFrequency(int value) {
        _value = value;
    }
}
