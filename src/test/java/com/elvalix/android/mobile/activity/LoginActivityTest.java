package com.elvalix.android.mobile.activity;

import static com.elvalix.android.mobile.AppTestSupport.*;
import static org.junit.Assert.*;

import android.accounts.AccountManager;
import android.content.Intent;

import com.elvalix.android.mobile.AppFacade;
import com.elvalix.android.mobile.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		startStandIns();
	}

	@Test
	public void logInStoresTheLoginAndOpensMyEvents() throws Exception {
		Intent next = logIn(USER, PASSCODE);
		assertEquals(MyEventsActivity.class.getName(), next.getComponent().getClassName());
		AppFacade facade = new AppFacade(RuntimeEnvironment.getApplication());
		assertEquals(USER, facade.getLoggedInUser().LoginName);
		assertNotNull(facade.getDbService().getApiAccess());
		assertFalse(facade.getDbService().getEventLeaders().isEmpty());
		assertEquals(1, AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType(Constants.ACCOUNT_TYPE).length);
	}
}
