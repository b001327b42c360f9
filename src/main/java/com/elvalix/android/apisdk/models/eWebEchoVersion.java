/*
 * The web echo version, which has the single value Standard, serialized by Gson as "0".
 */
package com.elvalix.android.apisdk.models;

import com.google.gson.annotations.SerializedName;

public enum eWebEchoVersion {
    @SerializedName("0")
    Standard;
}
