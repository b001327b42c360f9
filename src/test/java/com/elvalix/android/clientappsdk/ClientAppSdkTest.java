/*
 * Gets API access from the client-app service, once for a login and once for a participant, and
 * checks that both point at the API server that StubServers started. A wrong password must raise
 * ServiceAccessException, with the result code in its message.
 */
package com.elvalix.android.clientappsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.elvalix.android.clientappsdk.models.ApiAccess;
import com.elvalix.android.clientappsdk.models.EventParticipant;
import com.elvalix.android.stubs.StubServers;

/** clientappsdk against the client-app service stand-in, reached through the clientappsdk.url setting. */
@RunWith(RobolectricTestRunner.class)
public class ClientAppSdkTest {

	@Test
	public void aLoginOrAParticipantGetsTheApiServer() throws Exception {
		// The server has to be started first, and its URL is the one every ApiAccess below must
		// carry.
		String apiUrl = StubServers.startForTests().apiUrl;
		ApiAccess api = ServiceFactory.ClientCorner().getApiAccess("dreyes", "Secret#1", "YOUR_APP_ID");
		assertEquals(apiUrl, api.AccessUrl);
		assertEquals("AID-dreyes", api.AccessId);

		EventParticipant p = new EventParticipant();
		p.Email = "lee.chen@fabrikam.example";
		p.PIN = "5501";
		// The participant is identified by email and PIN instead of a login name.
		assertEquals(apiUrl, ServiceFactory.ClientCorner().ensureApiAccess(p, "YOUR_APP_ID").AccessUrl);

		try {
			ServiceFactory.ClientCorner().getApiAccess("dreyes", "wrong", "YOUR_APP_ID");
			fail();
		} catch (ServiceAccessException e) {
			assertEquals("Invalid login information (100)", e.getMessage());
		}
	}
}
