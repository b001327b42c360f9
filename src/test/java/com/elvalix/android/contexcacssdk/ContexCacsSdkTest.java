/*
 * Exercises the CACS client from ServiceFactory against the server that StubServers starts:
 * logging in, choosing a bridge, activating a conference, managing its parties and recording,
 * ending it and logging off. Each test takes the server URL from setUp, and the token returned by
 * logInUser is the first argument of every later call. Failures come back as ContexCacsException.
 * Its error code is the eErrorCode value read from an error body, or 0 when the response is only a
 * status line.
 */
package com.elvalix.android.contexcacssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.elvalix.android.contexcacssdk.models.CASConference;
import com.elvalix.android.contexcacssdk.models.CASParty;
import com.elvalix.android.contexcacssdk.models.ConfUpdateInfo;
import com.elvalix.android.stubs.StubServers;

/** contexcacssdk against the CACS stand-in (seed login dreyes, leader conference number 8005550101). */
@RunWith(RobolectricTestRunner.class)
public class ContexCacsSdkTest {

	private String mUrl;

	@Before
	public void setUp() throws Exception {
		// A fresh URL is read before each test; every client in the class is built from it.
		mUrl = StubServers.startForTests().cacsUrl;
	}

	/**
	 * The party has no id, so the server assigns one when it is added; calls differ only in name
	 * and role.
	 */
	private static CASParty party(String name, String moderator) {
		CASParty p = new CASParty();
		p.name = name;
		p.phoneNumber = "3125550100";
		p.moderator = moderator;
		return p;
	}

	@Test
	public void aLeaderStartsAndRunsAConference() throws Exception {
		IClient cacs = ServiceFactory.GetCacsService(mUrl);
		String ui = cacs.logInUser("dreyes", "Secret#1", "8005550101");
		String bridgeId = cacs.getBridges(ui).get(0).id;
		CASConference conf = cacs.activateConference(ui, bridgeId, "4411");
		// The conference is found by the billing code given at login, which ties the session to
		// the conference number.
		assertEquals(conf.id, cacs.getConferences(ui, "8005550101").get(0).id);

		// The parties come back with their server ids in the order they were sent, which the next
		// line relies on.
		List<CASParty> added = cacs.addParties(ui, conf.id, Arrays.asList(party("Dana Reyes", "Moderator"), party("Lee Chen", "Participant")));
		CASParty leader = added.get(0), guest = added.get(1);
		cacs.ensureOperator(ui, conf.id, leader);
		// Only the guest is dialed; the leader is made operator instead.
		cacs.callParties(ui, conf.id, Collections.singletonList(guest.id), 0, false);
		// Zero sequence numbers ask for the full state. The csn and psn returned here are passed
		// back later, and that second update lists the removed guest first, so it carries only
		// what changed since.
		ConfUpdateInfo update = cacs.getConferenceUpdate(ui, conf.id, 0, 0);
		assertEquals(2, update.conference.partiesCount);
		// Index 1 is the guest, because parties keep their adding order.
		assertEquals("TalkListen", update.parties.get(1).connectState);

		cacs.muteUnmuteParties(ui, conf.id, Collections.singletonList(guest.id), true);
		cacs.holdJoinParties(ui, conf.id, Collections.singletonList(guest.id), true);
		guest.name = "Lee Chen (Fabrikam)";
		cacs.updateParty(ui, conf.id, guest);
		// With both flags false, the guest is the first entry, which holds the hold state and the
		// renamed value checked next.
		List<CASParty> guests = cacs.getParties(ui, conf.id, false, false);
		assertEquals("OnHold", guests.get(0).connectState);
		assertEquals("Lee Chen (Fabrikam)", guests.get(0).name);
		assertEquals(leader.id, cacs.getOperator(ui, conf.id).id);

		cacs.recordConference(ui, conf.id, eRecordingControl.Start);
		cacs.removeParties(ui, conf.id, Collections.singletonList(guest.id));
		update = cacs.getConferenceUpdate(ui, conf.id, update.csn, update.psn);
		// After recording starts, the conference reports recordState 1.
		assertEquals(1, update.conference.recordState);
		assertEquals("Removed", update.parties.get(0).connectState);

		// Once the conference ends its id is unknown to the server, so the next update request
		// fails with ConferenceNotFound_40401.
		cacs.endConference(ui, conf.id);
		try {
			cacs.getConferenceUpdate(ui, conf.id, 0, 0);
			fail();
		} catch (ContexCacsException e) {
			assertEquals(eErrorCode.ConferenceNotFound_40401, e.getErrorCode());
		}
		cacs.logOffUser(ui);
	}

	@Test
	public void anErrorBodyGivesItsCodeAndABodylessStatusGivesNone() throws Exception {
		try {
			// A wrong password with no billing code is refused with an error body carrying
			// InvalidLoginCredentials_40101.
			ServiceFactory.GetCacsService(mUrl).logInUser("dreyes", "wrong", null);
			fail();
		} catch (ContexCacsException e) {
			assertEquals(eErrorCode.InvalidLoginCredentials_40101, e.getErrorCode());
		}
		try {
			// Appending "missing/" to the base URL reaches a path the server answers with a bare
			// 404. The message is then the status line and the code is 0.
			ServiceFactory.GetCacsService(mUrl + "missing/").getBridges("user");
			fail();
		} catch (ContexCacsException e) {
			assertEquals("404 Not Found", e.getMessage());
			assertEquals(0, e.getErrorCode());
		}
	}

	@Test
	public void aBillingCodeWithASpaceFindsItsConferenceAndAPartlySetPartyClones() throws Exception {
		IClient cacs = ServiceFactory.GetCacsService(mUrl);
		// This billing code contains a space, and the lookup two lines on must still match it.
		String ui = cacs.logInUser("dreyes", "Secret#1", "Team 7");
		CASConference conf = cacs.activateConference(ui, cacs.getBridges(ui).get(0).id, "7700");
		assertEquals(conf.id, cacs.getConferences(ui, "Team 7").get(0).id);
		cacs.endConference(ui, conf.id);
		// clone copies the name of a party whose id and state were never set.
		assertEquals("Lee Chen", CASParty.clone(party("Lee Chen", "Participant")).name);
	}
}
