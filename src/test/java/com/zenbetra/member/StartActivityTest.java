package com.zenbetra.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.user.LoginActivity;
import com.zenbetra.member.user.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher syncs the reference tables and checks the version; skip, login and register lead on. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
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
		assertTrue(session.getAreaBusinessDao().count() > 0);
		assertTrue(session.getVenueAreaDao().count() > 0);
		assertEquals(6, session.getInterestDao().count());
		assertEquals(9, session.getHealthBankDao().count());
		assertEquals(3, session.getSupportProjectDao().count());
		assertTrue(start.getSharedPreferences("zenbetra", Context.MODE_PRIVATE).getString("ver_url", "").endsWith("member-1.1.apk"));

		assertStarts(start, R.id.login, LoginActivity.class, 1);
		assertStarts(start, R.id.register, RegisterActivity.class, 1);
		assertStarts(start, R.id.skip, MainActivity.class, 0);
		assertTrue(start.isFinishing());
	}
}
