/*
 * Tests the settings screen opened from the my page's top right button, in the order a user would
 * go: labels, upgrade dialog, About, and log out last, because logging out deletes the stored user
 * that the earlier steps need. After log out the exit view's text changes to the login label, and
 * clicking the same view then starts LoginActivity.
 */
package com.zenbetra.member.my;

import static com.zenbetra.member.AppTestSupport.text;
import static com.zenbetra.member.my.MyScreens.next;
import static com.zenbetra.member.my.MyScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings from the my page: the newer version and its upgrade dialog, About with the version, log out then log in. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	@Test
	public void settingsShowTheUpgradeAndAboutAndLogOut() throws Exception {
		AppTestSupport.launch();
		AppTestSupport.login();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		AppTestSupport.waitForTasks();
		SettingActivity setting = open(my, R.id.top_btn_right, SettingActivity.class);
		assertEquals("新版本", text(setting, R.id.setting_upgrade));
		assertEquals(setting.getString(R.string.setting_exit), text(setting, R.id.exit));

		setting.findViewById(R.id.upgrade_lay).performClick();
		// The version check runs in the background, so the dialog exists only once the tasks have
		// finished.
		AppTestSupport.waitForTasks();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		assertEquals("新版本：场馆搜索更快，健康计划可以修改", org.robolectric.Shadows.shadowOf(dlg).getMessage().toString());
		// Dismissed so that About is opened from settings with no dialog left over it.
		dlg.dismiss();

		AboutActivity about = open(setting, R.id.setting_about_lay, AboutActivity.class);
		assertEquals("当前版本：1.0", text(about, R.id.version));

		setting.findViewById(R.id.setting_exit).performClick();
		// Log out deletes every row of the local user table; the count is read from the database,
		// not from the server.
		assertEquals(0, MyApplication.getDaoSession(setting).getUserDao().count());
		assertEquals(setting.getString(R.string.login), text(setting, R.id.exit));
		// The second click on the same view now starts LoginActivity instead of logging out again,
		// and next fails if anything else starts.
		next(setting, R.id.setting_exit, LoginActivity.class);
	}
}
