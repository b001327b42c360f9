package com.elvalix.android.apisdk;

/**
 * @exclude
 * Data object to contain the response for updating an event
 */
class UpdateEventResponse extends ResponseBase
{
}
