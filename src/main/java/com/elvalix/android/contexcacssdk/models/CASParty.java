/*
 * Plain data holder for one conference party: its identity, timing strings, state and billing
 * fields, and flags. The string constants give fixed values for connect states and moderator
 * types. A static clone builds a separate instance with every field copied, so changing the copy
 * leaves the source unchanged. The fields are public and nothing checks them, so a String field
 * such as connectState can hold any text.
 */
package com.elvalix.android.contexcacssdk.models;

public class CASParty
{
   /**
    * These ten strings equal the ones in eConnectState. As compile-time constants they are
    * interned, so equals and == both match those constants.
    */
   static public final String           k_ConnectState_Connecting = "Connecting";
   static public final String           k_ConnectState_Disconnecting = "Disconnecting";
   static public final String           k_ConnectState_Monitor = "Monitor";
   static public final String           k_ConnectState_MusicHold = "MusicHold";
   static public final String           k_ConnectState_MuteOperator = "MuteOperator";
   static public final String           k_ConnectState_NotConnected = "NotConnected";
   static public final String           k_ConnectState_OnHold = "OnHold";
   static public final String           k_ConnectState_Removed = "Removed";
   static public final String           k_ConnectState_TalkListen = "TalkListen";
   static public final String           k_ConnectState_TalkOperator = "TalkOperator";

   /**
    * These five strings equal the ePartyType values, including the upper-case "AUTOMATED_DIAL_IN"
    * and "RECORDER".
    */
   static public final String           k_ModeratorType_Moderator               = "Moderator";
   static public final String           k_ModeratorType_Participant             = "Participant";
   static public final String           k_ModeratorType_WOC_Operator            = "WOC_Operator";
   static public final String           k_ModeratorType_AUTOMATED_DIAL_IN       = "AUTOMATED_DIAL_IN";
   static public final String           k_ModeratorType_RECORDER       = "RECORDER";          // a location for a party that is recorder but not on a standard port.
   //psn info;
   public String              id;
   public String              conferenceId;
   /**
    * A new CASParty starts with initialized false, int fields at 0 and every String at null.
    */
   public boolean             initialized;
   public String              ani;
   public String              dnis;
   public String              pin;
   public String              name;
   public String              phoneNumber;
   public String              bridgeTime;
   public String              conferenceTime;
   public String              operatorTime;
   
   public String              moderator;
   public String              dataConfId;
   public int                 disconnectReason;
   public boolean             isTalking;
   
   public int                 hostCtrlLevel;
   public int                 qaConfPosition;
   /**
    * An int location of 0 matches ePartyLocation.InvalidOrUnassigned, which is also the default
    * for a new instance.
    */
   public int                 location;

   /** local operators confid for joinig him up. */
   public String              operatorConfId;
   public String              operatorId;
   public String              qaState;
   public String              connectState;

   //csn
   public String              userDefined;
   public String              userDefined2;
   public String              userDefined3;
   public String              userDefined4;
   public String              billingField;
   public int                 billingType;
   public boolean             operatorSignal;
   
   public boolean							beingVetted;
   
   /**
    * Copies every field into a new object. Strings are immutable, so the copy shares them, null
    * ones included; primitives are copied by value. A null src throws NullPointerException. A field
    * added to the class stays at null, 0 or false in the copy until it is added here.
    */
   public static CASParty clone(CASParty src) {
      // A new instance, so that assigning fields on the copy never changes src.
      CASParty party = new CASParty();
      party.ani = src.ani;
      party.billingField = src.billingField;
      party.billingType = src.billingType;
      party.bridgeTime = src.bridgeTime;
      party.conferenceId = src.conferenceId;
      party.conferenceTime = src.conferenceTime;
      party.connectState = src.connectState;
      party.dataConfId = src.dataConfId;
      party.disconnectReason = src.disconnectReason;
      party.dnis = src.dnis;
      party.hostCtrlLevel = src.hostCtrlLevel;
      party.id = src.id;
      party.initialized = src.initialized;
      party.isTalking = src.isTalking;
      party.location = src.location;
      party.moderator = src.moderator;
      party.name = src.name;
      party.operatorId = src.operatorId;
      party.operatorConfId = src.operatorConfId;
      party.operatorSignal = src.operatorSignal;
      party.operatorTime = src.operatorTime;
      party.phoneNumber = src.phoneNumber;
      party.pin = src.pin;
      party.qaConfPosition = src.qaConfPosition;
      party.qaState = src.qaState;
      party.userDefined = src.userDefined;
      party.userDefined2 = src.userDefined2;
      party.userDefined3 = src.userDefined3;
      party.userDefined4 = src.userDefined4;
      party.beingVetted = src.beingVetted;
      // Instance fields only; the static constants belong to the class and are not copied.
      return party;
    }
}
