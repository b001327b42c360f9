package com.elvalix.android.mobile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvalix.android.apisdk.models.WPApplication;
import com.elvalix.android.apisdk.models.WPLogin;

@RunWith(RobolectricTestRunner.class)
public class AppDAOTest {

	private static WPLogin login(String name) {
		WPLogin l = new WPLogin();
		l.LoginName = name; l.FirstName = "F"; l.LastName = "L"; l.Email = name + "@mail.example"; l.Password = "pw";
		return l;
	}

	@Test
	public void theStoreKeepsOneLoginUntilRemoved() throws Exception {
		AppDAO dao = new AppDAO(RuntimeEnvironment.getApplication());
		dao.addWPLogin(login("first"), new WPApplication[0]);
		dao.addWPLogin(login("second"), new WPApplication[0]);
		assertEquals("second", dao.getWPLogin().LoginName);
		assertEquals("pw", dao.getWPLogin().Password);
		dao.removeWPLogin();
		assertNull(dao.getWPLogin());
	}
}
