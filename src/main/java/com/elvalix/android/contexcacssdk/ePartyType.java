package com.elvalix.android.contexcacssdk;

/**
 * Automated_Dial_In and Recorder hold upper-case values unlike their names; compare by value and
 * case. CASParty repeats these as k_ModeratorType_ constants.
 */
public class ePartyType {
   public static final String Moderator = "Moderator";
   public static final String Participant = "Participant";
   public static final String WOC_Operator = "WOC_Operator";
   /** In CACS an automated application voice message desk operation or automated participant. */
   public static final String Automated_Dial_In = "AUTOMATED_DIAL_IN";
   /** In CACS a location for a party that is recorder but not on a standard port.  It can't easily send or receive voice. */
   public static final String Recorder = "RECORDER";
}
