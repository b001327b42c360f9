/*
 * Reminder processing states. With no stored value, each constant's ordinal equals its serialized
 * number, from Scheduled "0" to Failed "3".
 */
package com.elvalix.android.apisdk.models;

import com.google.gson.annotations.SerializedName;

public enum eEventReminderStatus {

    @SerializedName("0")
    Scheduled,
    @SerializedName("1")
    BeingProcessed,
    @SerializedName("2")
    Completed,
    @SerializedName("3")
    Failed;
}
