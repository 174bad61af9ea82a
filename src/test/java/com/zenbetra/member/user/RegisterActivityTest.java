/*
 * Exercises registration and the forgotten-password flow against the test server, plus the user
 * agreement page. getCode() is the shared step: it types a phone, asks for a code, and reads the
 * captcha straight from the server object kept by setUp(), so a test can enter the real code or a
 * deliberately wrong one. Successful flows end with a finished screen and a stored user, failed
 * ones with a toast and an empty user table.
 */
package com.zenbetra.member.user;

import static com.zenbetra.member.AppTestSupport.next;
import static com.zenbetra.member.user.LoginActivityTest.type;
import static com.zenbetra.member.user.LoginActivityTest.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.R;
import com.zenbetra.member.WebActivity;
import com.zenbetra.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

/** Register with the server's captcha, the forgotten password, the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		// The returned server is kept so getCode() can read the captcha it issued for a phone.
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.waitForTasks();
		AppTestSupport.stopServer();
	}

	private RegisterActivity register() {
		// as the start screen opens it
		return Robolectric.buildActivity(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("type", 1)).setup().get();
	}

	/** Types the phone, taps "get code" and waits for the captcha that the server prints. */
	private String getCode(android.app.Activity screen, String phone) throws Exception {
		type(screen, R.id.name, phone);
		screen.findViewById(R.id.get_coder).performClick();
		// The captcha can reach the server before the screen's countdown has started, so the
		// remaining tasks are drained next and only then is the button label checked for its
		// countdown text.
		AppTestSupport.waitFor(() -> server.getCaptcha(phone) != null);
		AppTestSupport.waitForTasks();
		assertTrue(((TextView) screen.findViewById(R.id.get_coder)).getText().toString().endsWith("秒后重新发送"));
		return server.getCaptcha(phone);
	}

	@Test
	public void aNewRegistrationWithTheServersCaptchaLogsIn() throws Exception {
		RegisterActivity screen = register();
		type(screen, R.id.code, getCode(screen, "13700137000"));
		type(screen, R.id.pwd, "abc123");
		screen.findViewById(R.id.ok).performClick();
		AppTestSupport.waitFor(screen::isFinishing);
		assertEquals(screen.getString(R.string.reg_ok), AppTestSupport.lastToast());
		assertEquals(1, users().size());
		assertEquals("13700137000", users().get(0).getPhoneNumber());
		// A fresh registration stores the interest choice as the string "false", not as a boolean.
		assertEquals("false", users().get(0).getIsChooseInterest());
	}

	@Test
	public void aBadPhoneNumberAndAWrongCaptchaAreRefused() throws Exception {
		RegisterActivity screen = register();
		// Ten digits, one short of the eleven-digit numbers used elsewhere, so asking for a code
		// is refused on the device with the tel_val message.
		type(screen, R.id.name, "1380013800");
		screen.findViewById(R.id.get_coder).performClick();
		assertEquals(screen.getString(R.string.tel_val), AppTestSupport.lastToast());
		type(screen, R.id.code, "123456");
		type(screen, R.id.pwd, "abc123");
		// Tapping OK with the same short number gives the same message, so the phone is checked
		// before the code and the password.
		screen.findViewById(R.id.ok).performClick();
		assertEquals(screen.getString(R.string.tel_val), AppTestSupport.lastToast());

		// A valid code with a "9" appended can never match, so the server answers with a captcha
		// error and no user is created.
		type(screen, R.id.code, getCode(screen, "13700137000") + "9");
		screen.findViewById(R.id.ok).performClick();
		AppTestSupport.waitFor(() -> "验证码错误".equals(AppTestSupport.lastToast()));
		AppTestSupport.waitForTasks();
		assertFalse(screen.isFinishing());
		assertTrue(users().isEmpty());
	}

	@Test
	public void aForgottenPasswordIsChangedAndThenUsed() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pwd).performClick();
		// The login screen stays alive under the forgot screen and is reused below to log in with
		// the new password.
		ForgotPwdActivity forgot = next(login, ForgotPwdActivity.class);
		type(forgot, R.id.code, getCode(forgot, "13900139000"));
		type(forgot, R.id.pwd, "newpass");
		forgot.findViewById(R.id.ok).performClick();
		AppTestSupport.waitFor(() -> forgot.getString(R.string.chg_pwd_ok).equals(AppTestSupport.lastToast()));

		type(login, R.id.name, "13900139000");
		type(login, R.id.pwd, "newpass");
		login.findViewById(R.id.ok).performClick();
		AppTestSupport.waitFor(login::isFinishing);
		// The changed account logs in as user 10002, a different server user from the one in the
		// login test.
		assertEquals("10002", users().get(0).getUserId());
	}

	@Test
	public void theAgreementShowsTheProtocolPage() throws Exception {
		RegisterActivity screen = register();
		screen.findViewById(R.id.reg_service).performClick();
		WebActivity web = next(screen, WebActivity.class);
		assertEquals("用户协议", ((TextView) web.findViewById(R.id.top_title)).getText().toString());
		// The agreement is a packaged asset loaded into the WebView; the stream check shows the
		// asset really ships with the app and is not empty.
		assertEquals("file:///android_asset/protocol.html", shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
		try (InputStream in = web.getAssets().open("protocol.html")) {
			assertNotNull(in);
			assertTrue(in.available() > 0);
		}
	}
}
