package com.elvalix.android.contexcacssdk;

/**
 * Begin and End bound ranges: MessageArea runs 1024 to 2047 and WOCOperator 3072 to 4095, 1024
 * values each. WebOperator runs 5120 to 7167, 2048 values. A range check must test both ends.
 * MessageAreaConfHold equals MessageAreaBegin, and 1025 to 1027 fall inside MessageArea. 4096 to
 * 5119 lies in no named range.
 */
public class ePartyLocation {
   /** The location is not valid or flagged as unassigned. */
   public static final int InvalidOrUnassigned = 0;
   /** The party is located in the main conference room for special events conference. */
   public static final int MainConfRoom = 1;
   /** The start for the MessageArea range. */
   public static final int MessageAreaBegin = 1024;
   /** The end for the MessageArea range. */
   public static final int MessageAreaEnd = 2047;
   /** The party is on hold in a message area that plays a message about being on hold. */
   public static final int MessageAreaHoldWait = 1025;
   /** The party is on hold in a message area that plays unique music on hold for a "call me" message area. */
   public static final int MessageAreaMusicOnHold = 1026;
   /** The party is on private single person hold for conferences with special control codes. */
   public static final int MessageAreaPrivateConfHold = 1027;
   /** The party is on hold in a conference hold group. */
   public static final int MessageAreaConfHold = 1024;
   /** The party is in the conference holding area for incoming calls awaiting the assignment of an operator or moderator. */
   public static final int Incoming = 2048;
   /** The party is in the operator answer room awaiting group assignment or action by an operator or moderator. */
   public static final int OperatorAnswerRoom = 2049;
   /** The start for the WOCOperator range. */
   public static final int WOCOperatorBegin = 3072;
   /**  The end for the WOCOperator range. */
   public static final int WOCOperatorEnd = 4095;
   /** The start for the WebOperator range. */
   public static final int WebOperatorBegin = 5120;
   /**  The end for the WebOperator range. */
   public static final int WebOperatorEnd = 7167;
}
