/*
 * Robolectric unit tests of two helpers. Utility.getJoinEventLocation builds the "number Passcode
 * code #" text for the leader or a guest of an operator-handled event, and the Crypto action
 * helpers must round-trip a string.
 */
package com.elvalix.android.mobile.util;

import static org.junit.Assert.assertEquals;

import com.elvalix.android.apisdk.models.EventLeader;
import com.elvalix.android.apisdk.models.EventTransaction;
import com.elvalix.android.apisdk.models.eEventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

	@Test
	public void aGuestOfAnOperatorHandledEventIsGivenTheTollFreeNumberNotTheLeaders() {
		EventTransaction tran = new EventTransaction();
		tran.ConfType = eEventType.OpHandled;
		tran.LeaderDialInNbr = "312-555-0101";
		tran.TollfreeNbr = "800-555-0101";
		tran.RequiresPasscode = true;
		tran.LeaderPasscode = "4411";
		tran.GuestPasscode = "2299";
		tran.Leader = new EventLeader();
		// For a guest (false) the toll-free number and guest passcode are used; for the leader
		// (true), the leader's dial-in number and leader passcode.
		assertEquals("800-555-0101 Passcode 2299 #", Utility.getJoinEventLocation(tran, false));
		assertEquals("312-555-0101 Passcode 4411 #", Utility.getJoinEventLocation(tran, true));
	}

	@Test
	public void theActionHelpersDecryptWhatTheyEncrypt() {
		String sealed = Crypto.actionEncrypt("start CF-9001");
		assertEquals("start CF-9001", Crypto.actionDecrypt(sealed));
	}
}
