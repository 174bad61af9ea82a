/*
 * Launches the launcher against a fresh replacement server for each test and checks what its
 * start-up tasks leave behind. Each reference table is filled to the server's row count, and the
 * newer version's download address is saved in shared preferences. assertStarts clicks a button
 * and checks the next started screen and its type extra, which reads 0 when the extra is absent.
 */
package com.zenbetra.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.Interest;
import com.zenbetra.member.user.LoginActivity;
import com.zenbetra.member.user.RegisterActivity;
import com.zenbetra.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The launcher syncs the reference tables and checks the version; skip, login and register lead on. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	/**
	 * Kept so a test can change the server's seed data before launching.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	private static void assertStarts(Activity from, int buttonId, Class<?> to, int type) {
		from.findViewById(buttonId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		assertEquals(type, next.getIntExtra("type", 0));
	}

	@Test
	public void launchSyncsTheTablesAndChecksTheVersionThenSkipOpensHome() throws Exception {
		Activity start = AppTestSupport.launch();
		assertTrue(start instanceof StartActivity);
		DaoSession session = MyApplication.getDaoSession(start);
		assertEquals(6, session.getDataCodeDao().count());
		assertEquals(4, session.getVenueDao().count());
		assertEquals(6, session.getVenueClassifyDao().count());
		assertEquals(4, session.getAreaDao().count());
		// These two tables are only checked to be non-empty.
		assertTrue(session.getAreaBusinessDao().count() > 0);
		assertTrue(session.getVenueAreaDao().count() > 0);
		assertEquals(6, session.getInterestDao().count());
		assertEquals(9, session.getHealthBankDao().count());
		assertEquals(3, session.getSupportProjectDao().count());
		// The saved ver_url is the address that home later offers for download.
		assertTrue(start.getSharedPreferences("zenbetra", Context.MODE_PRIVATE).getString("ver_url", "").endsWith("member-1.1.apk"));

		// Login and register both pass type 1.
		assertStarts(start, R.id.login, LoginActivity.class, 1);
		assertStarts(start, R.id.register, RegisterActivity.class, 1);
		// Skip passes no type, so the extra reads 0, and it also finishes the launcher.
		assertStarts(start, R.id.skip, MainActivity.class, 0);
		assertTrue(start.isFinishing());
	}

	@Test
	public void aNewerTableOfTheSameSizeReplacesItsRowsAndAVenueWithADecimalPriceStillSyncs() throws Exception {
		DaoSession session = MyApplication.getDaoSession(RuntimeEnvironment.getApplication());
		// Stores six stale interest rows under the same keys as the server's six. A table of the
		// same size must still be replaced by the newer one.
		for (int i = 1; i <= 6; i++) {
			session.getInterestDao().insert(new Interest(String.valueOf(i), "old", "旧"));
		}
		// seed is the server's private JSON. Changing it before launch changes what the sync
		// receives.
		JsonObject seed = ReflectionHelpers.getField(server, "seed");
		// Gives the first venue a decimal price string. All four venues must still be stored, and
		// the other tables must sync as well.
		seed.getAsJsonArray("venues").get(0).getAsJsonObject().addProperty("averagePrice", "60.5");
		AppTestSupport.launch();
		// Key 1 now holds the server's value instead of the stale one.
		assertEquals("跑步", session.getInterestDao().load("1").getValue());
		assertEquals(4, session.getVenueDao().count());
		assertEquals(6, session.getDataCodeDao().count());
	}
}
