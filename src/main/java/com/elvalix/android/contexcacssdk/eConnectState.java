package com.elvalix.android.contexcacssdk;

/**
 * Values are compared as strings, so case must match exactly. CASParty repeats the same ten values
 * as its k_ConnectState_ constants, so a change here must also be made there.
 */
public class eConnectState
{
   /** In CACS, party not connected, calling, or on hold. */
   public static final String NotConnected = "NotConnected";
   /** In CACS, party is attempting to connect. */
   public static final String Connecting = "Connecting";
   /** In CACS party is talking to and listening to the operator. */
   public static final String TalkListen = "TalkListen";
   /** In CACS party is on special hold, talking to operator but not listening. */
   public static final String TalkOperator = "TalkOperator";
   /** In CACS party is on hold and can hear the operator but the operator cannot hear the party. */
   public static final String MuteOperator = "MuteOperator";
   /** In CACS party is on hold and listening to music but nobody can hear them. */
   public static final String OnHold = "OnHold";
   /** In CACS party has been moved to a reserved location. */
   public static final String Monitor = "Monitor";
   /** In CACS party is on normal hold and listening to music on hold.  They can't hear each other. */
   public static final String MusicHold = "MusicHold";
   /** In CACS party has been removed from the conference. */
   public static final String Removed = "Removed";
   /** In CACS party is disconnecting. */
   public static final String Disconnecting = "Disconnecting";
}
