/*
 * Selects an event-id or leader-id invitation, and marks whether it is sent while starting.
 */
package com.elvalix.android.mobile.tasks;

public class SendInvitationEmailTaskParam {
	 public boolean IsForStartEvent;
	 public boolean IsByLeaderId;
     public String LeaderId;
     public String EventId;
}
