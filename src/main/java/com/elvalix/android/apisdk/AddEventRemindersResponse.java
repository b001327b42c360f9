/*
 * Response payload returning the identifiers of the reminders that were added.
 */
package com.elvalix.android.apisdk;

class AddEventRemindersResponse extends ResponseBase {

	String[] ReminderIds;
}
