/*
 * Only the array selected by IsByLeaderId is read, one API request per entry.
 */
package com.elvalix.android.mobile.tasks;

public class SyncEventLeadersTaskParam {
  public boolean IsByLeaderId;
  public String[] LeaderIds;
  public String[] AccountIds;
}
