/*
 * Request payload naming the event whose call detail record is wanted.
 */
package com.elvalix.android.apisdk;

class GetEventCDRRequest extends RequestBase {

	public String EventId;
}
