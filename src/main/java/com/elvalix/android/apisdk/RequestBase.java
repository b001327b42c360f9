/*
 * Signing fields that request types such as UpdateEventRequest inherit.
 */
package com.elvalix.android.apisdk;

abstract class RequestBase {
		String Signature;
		String AccessId;
		String QueryHash;
}
