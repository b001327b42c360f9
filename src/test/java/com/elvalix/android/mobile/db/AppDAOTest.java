/*
 * Robolectric tests of AppDAO's login storage in the app's SQLite database. They check that a
 * second added login is the one read back and that removal empties the store. They also check that
 * a database reset to schema version 104 without some columns is upgraded the next time it is
 * opened, so a saved password can be read again.
 */
package com.elvalix.android.mobile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvalix.android.apisdk.models.WPApplication;
import com.elvalix.android.apisdk.models.WPLogin;

@RunWith(RobolectricTestRunner.class)
public class AppDAOTest {

	private static WPLogin login(String name) {
		// Only the fields that the tests read or store are set; Password is always "pw".
		WPLogin l = new WPLogin();
		l.LoginName = name; l.FirstName = "F"; l.LastName = "L"; l.Email = name + "@mail.example"; l.Password = "pw";
		return l;
	}

	@Test
	public void theStoreKeepsOneLoginUntilRemoved() throws Exception {
		AppDAO dao = new AppDAO(RuntimeEnvironment.getApplication());
		dao.addWPLogin(login("first"), new WPApplication[0]);
		dao.addWPLogin(login("second"), new WPApplication[0]);
		// After two adds, the store is expected to return the second login, including its
		// password.
		assertEquals("second", dao.getWPLogin().LoginName);
		assertEquals("pw", dao.getWPLogin().Password);
		dao.removeWPLogin();
		assertNull(dao.getWPLogin());
	}

	@Test
	public void aStoreFromVersion104GainsTheColumnsOfEveryLaterVersion() throws Exception {
		// Makes the DbSQLHelper database look like version 104 by dropping three columns and
		// lowering the version number.
		SQLiteDatabase db = DbSQLHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("ALTER TABLE wp_login DROP COLUMN Password");
		db.execSQL("ALTER TABLE event_leaders DROP COLUMN TollFreeBrNameHash");
		db.execSQL("ALTER TABLE event_leaders DROP COLUMN MeetMeBrNameHash");
		// Closing after lowering the version means the next open through SQLiteOpenHelper sees an
		// older version and runs the upgrade.
		db.setVersion(104);
		db.close();

		AppDAO dao = new AppDAO(RuntimeEnvironment.getApplication());
		dao.addWPLogin(login("upgraded"), new WPApplication[0]);
		// A readable Password shows that the upgrade added the dropped wp_login column back.
		assertEquals("pw", dao.getWPLogin().Password);
	}
}
