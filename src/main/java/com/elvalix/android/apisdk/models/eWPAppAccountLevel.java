/*
 * Account levels as plain string constants whose values equal their names, for example Leader is
 * "Leader".
 */
package com.elvalix.android.apisdk.models;

public class eWPAppAccountLevel {
    public static final String Organization = "Organization";
    public static final String Department = "Department";
    public static final String Leader = "Leader";
    public static final String Participant = "Participant";
}
