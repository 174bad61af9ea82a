/*
 * Drives the login screen under Robolectric against the app's test server: a phone-and-password
 * login reached from the launcher, input checks on empty and wrong values, and a refused WeChat
 * sign-in. Each test types into the fields, clicks, then waits for the screen to finish or for a
 * toast, and at the end reads the stored users to see whether a login was kept.
 */
package com.zenbetra.member.user;

import static com.zenbetra.member.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Login with phone and password, WeChat sign-in (answered "denied" by the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		// Pending background tasks are drained before the server stops, so no request started by
		// the test is still in flight when it goes away.
		AppTestSupport.waitForTasks();
		AppTestSupport.stopServer();
	}

	/** Types into the EditText inside a MyEditText. */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id).findViewById(R.id.edit)).setText(text);
	}

	/** Starts the screen that the activity started last, with its intent. */
	static List<User> users() {
		// Loads every User row from the app's DAO session, so an empty list means no login was
		// stored; the tests call it again each time to read the table as it is now.
		return MyApplication.getDaoSession(org.robolectric.RuntimeEnvironment.getApplication()).getUserDao().loadAll();
	}

	@Test
	public void loginFromTheLauncherStoresTheUserAndLeaves() throws Exception {
		Activity start = AppTestSupport.launch();
		start.findViewById(R.id.login).performClick();
		LoginActivity login = next(start, LoginActivity.class);
		// The OK button stays disabled until both the phone and the password fields hold text.
		assertFalse(login.findViewById(R.id.ok).isEnabled());
		type(login, R.id.name, "13800138000");
		type(login, R.id.pwd, "123456");
		assertTrue(login.findViewById(R.id.ok).isEnabled());
		login.findViewById(R.id.ok).performClick();
		AppTestSupport.waitFor(login::isFinishing);
		assertEquals(1, users().size());
		// The stored row carries the user id and nickname from the server's answer, not the typed
		// phone.
		assertEquals("10001", users().get(0).getUserId());
		assertEquals("小悦", users().get(0).getNickName());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreTipped() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A phone made only of spaces is refused as empty, so whitespace alone does not count as
		// input.
		type(login, R.id.name, "  ");
		type(login, R.id.pwd, "123456");
		login.findViewById(R.id.ok).performClick();
		assertEquals("手机号不能为空", AppTestSupport.lastToast());
		type(login, R.id.name, "13800138000");
		type(login, R.id.pwd, " ");
		login.findViewById(R.id.ok).performClick();
		assertEquals("密码不能为空", AppTestSupport.lastToast());
		type(login, R.id.pwd, "654321");
		login.findViewById(R.id.ok).performClick();
		// The wrong password is only known once the server answers, so this toast comes later and
		// has to be waited for; the screen stays open and nothing is stored.
		AppTestSupport.waitFor(() -> "密码错误".equals(AppTestSupport.lastToast()));
		assertFalse(login.isFinishing());
		assertTrue(users().isEmpty());
	}

	@Test
	public void weChatSignInDeniedShowsTheFailure() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.weixin).performClick();
		// The WeChat button opens WXEntryActivity, which finishes at once; the failure toast then
		// appears while the login screen stays open.
		WXEntryActivity entry = next(login, WXEntryActivity.class);
		assertTrue(entry.isFinishing());
		AppTestSupport.waitFor(() -> "登录失败".equals(AppTestSupport.lastToast()));
		assertFalse(login.isFinishing());
		assertTrue(users().isEmpty());
	}
}
