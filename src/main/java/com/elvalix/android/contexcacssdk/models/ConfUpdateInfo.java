/*
 * Conference snapshot with its party list and the int csn and psn counters.
 */
package com.elvalix.android.contexcacssdk.models;

import java.util.List;

public class ConfUpdateInfo
{
   public CASConference conference;
   public List<CASParty> parties;
   public int psn;
   public int csn;
}
