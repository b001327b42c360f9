/*
 * Response payload returning the event leader that was looked up.
 */
package com.elvalix.android.apisdk;

import com.elvalix.android.apisdk.models.EventLeader;

class GetEventLeaderResponse extends ResponseBase {

	EventLeader Leader;
}
