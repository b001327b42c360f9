/*
 * Plain data holder for one conference, with ids, access codes, billing fields and status flags.
 * Absent ints stay 0 and booleans stay false.
 */
package com.elvalix.android.contexcacssdk.models;

public class CASConference {
   public String id;
   public String bridgeId;
   public String name;
   public String hostCode;
   public String guestCode;
   public String projectCode;
   public String billingCode;
   public String userField1;
   /**
    * An int here, although eAllowProjectCode defines 0 for disabled, 1 for upon entry and 2 for
    * menu only.
    */
   public int allowProjectCode;
   public String accountNumber;
   public String operator;
   public boolean active;
   public boolean secure;
   public boolean recordEnabled;
   public boolean talkersEnabled;
   public boolean internalRecording;
   public String recordingCode;
   public boolean qaActive;
   public int recordState;
   public int partiesCount;
}
