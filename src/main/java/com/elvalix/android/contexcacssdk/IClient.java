/*
 * Declares the conference-control operations a client offers, and every method can throw
 * ContexCacsException. logInUser takes a username, password and billing code and is the only
 * method that returns a String. Every other method takes a userToken string as its first argument,
 * and most also name a conference by its confId string. The results are the model types Bridge,
 * CASConference, CASParty and ConfUpdateInfo. Party actions come in single-party forms that take a
 * partyId and list forms that take a List of ids.
 */
package com.elvalix.android.contexcacssdk;

import com.elvalix.android.contexcacssdk.models.Bridge;
import com.elvalix.android.contexcacssdk.models.CASConference;
import com.elvalix.android.contexcacssdk.models.CASParty;
import com.elvalix.android.contexcacssdk.models.ConfUpdateInfo;

import java.util.List;

public interface IClient
{
   /**
    * Every other method in this interface takes a userToken string as its first argument.
    */
   String logInUser(String username, String password, String billingCode) throws ContexCacsException;
   
   void logOffUser(String userToken) throws ContexCacsException;

   List<Bridge> getBridges(String userToken) throws ContexCacsException;

   List<CASConference> getConferences(String userToken, String billingCode) throws ContexCacsException;

   CASConference updateConference(String userToken, CASConference conf) throws ContexCacsException;

   /**
    * The int csn and psn arguments match the two int fields of the ConfUpdateInfo that this method
    * returns.
    */
   ConfUpdateInfo getConferenceUpdate(String userToken, String confId, int csn, int psn) throws ContexCacsException;

   ////////////////////////////////////////
   // Conference and Party Actions
   void endConference(String userToken, String confId) throws ContexCacsException;
   
   void lockUnlockConference(String userToken, String confId, boolean locked) throws ContexCacsException;
   
   void callParty(String userToken, String confId, String partyId) throws ContexCacsException;

   void enableDisableTalkerUpdate(String userToken, String confId, boolean state) throws ContexCacsException;

   /**
    * playStandardMsg is an int; eBlastDialOutMsg defines 0 for no message and 1 for the standard
    * message. blast is a separate boolean flag.
    */
   void callParties(String userToken, String confId, List<String> partyIds, int playStandardMsg, boolean blast) throws ContexCacsException;
   
   void disconnectParties(String userToken, String confId, List<String> partyIds) throws ContexCacsException;

   void removeParties(String userToken, String confId, List<String> partyIds) throws ContexCacsException;
   
   void rollCallParty(String userToken, String confId, String partyId, boolean moveToMain) throws ContexCacsException;
   
   void rollCallAllParties(String userToken, String confId, boolean moveToMain) throws ContexCacsException;
   
   void raiseCancelSingal(String userToken, String confId, String partyId, boolean raiseSignal) throws ContexCacsException;
   
   void holdJoinParties(String userToken, String confId, List<String> partyIds, boolean hold) throws ContexCacsException;
   
   void muteUnmuteParties(String userToken, String confId, List<String> partyIds, boolean mute) throws ContexCacsException;
   
   /**
    * eRecordingControl constants carry Gson SerializedName values "0", "1" and "2".
    */
   void recordConference(String userToken, String confId, eRecordingControl control) throws ContexCacsException;

   /**
    * ensureOperator and updateParty take a CASParty and also return one, so a caller can use the
    * returned object in place of the one passed in.
    */
   CASParty ensureOperator(String userToken, String confId, CASParty oper) throws ContexCacsException;

   CASParty updateParty(String userToken, String confId, CASParty party) throws ContexCacsException;

   void associateConference(String userToken, String confId) throws ContexCacsException;
   
   CASConference activateConference(String userToken, String bridgeId, String hostPassCode) throws ContexCacsException;

   /**
    * Two boolean flags select the parties returned. The interface sets no rule for the case where
    * both are true.
    */
   List<CASParty> getParties(String userToken, String confId, boolean isForAll, boolean isForHost) throws ContexCacsException;

   List<CASParty> addParties(String userToken, String confId, List<CASParty> parties) throws ContexCacsException;
   
   CASParty getOperator(String userToken, String confId) throws ContexCacsException;
}
