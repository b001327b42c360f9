/*
 * Field-less request type; only members inherited from RequestBase are carried.
 */
package com.elvalix.android.apisdk;

class GetEventReminderMethodsRequest extends RequestBase {}
