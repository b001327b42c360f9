/*
 * Request naming the event and participant whose reminders are wanted.
 */
package com.elvalix.android.apisdk;

class GetEventRemindersRequest extends RequestBase {

	String EventId;

	String ParticipantId;
}
