package com.elvalix.android.contexcacssdk;

/**
 * Only 0 and 1 are defined; IClient.callParties takes one as its int playStandardMsg.
 */
public class eBlastDialOutMsg {
   /** Don't play a message on any of the Blast Dial party answers.  No call progress tones are played. */
   public static final int DoNotPlayAnyMessage = 0;
   /** Play the standard voice message "Please stand by while we place your call," followed by ring back tones.  Stop the message and 
    * connect the party when he/she enters an answer code, such as 1. 
    */
   public static final int PlayStandardMessage = 1;
}
