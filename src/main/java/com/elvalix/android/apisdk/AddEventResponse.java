/*
 * Response payload carrying the identifiers assigned to a newly added event.
 */
package com.elvalix.android.apisdk;

class AddEventResponse extends ResponseBase {

	String iCalendarId;

	String EventId;
}
