/*
 * Selects lookup by leader id or event id, and whether a phone call is forced.
 */
package com.elvalix.android.mobile.tasks;

public class StartEventTaskParam {
  public boolean IsByLeaderId;
  public String LeaderId;
  public String EventId;
  public boolean IsForceDialIn;
}
