/*
 * Checks that the fourth bottom item of MainActivity starts MallActivity, whose web view loads the
 * mall shelf page and marks its tab as selected. The back button first steps back through the web
 * history. Once there is no history, the first back only shows the exit tip, and the next one
 * finishes the screen and starts MainActivity.
 */
package com.zenbetra.member.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.MainActivity;
import com.zenbetra.member.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The mall tab loads the mall page; back walks its history first, then asks twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class MallActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	@Test
	public void mallTabLoadsTheMallPageAndBackGoesThroughItsHistoryBeforeTheExit() throws Exception {
		// Only the server is started here. The tab works without launching the app or logging in.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bottom_item4).performClick();
		MallActivity mall = AppTestSupport.next(main, MallActivity.class);
		ShadowWebView web = shadowOf((WebView) mall.findViewById(R.id.web));
		assertTrue(web.getLastLoadedUrl().startsWith("http://mp.weixin.qq.com/bizmall/mallshelf?"));
		assertTrue(mall.findViewById(R.id.bottom_item4).isSelected());

		// setCanGoBack lets the web view report that it has history, without any page actually
		// being visited.
		web.setCanGoBack(true); // the user followed a link
		mall.findViewById(R.id.top_btn_left).performClick();
		// With history present, the title back button calls goBack once and the screen stays open.
		assertEquals(1, web.getGoBackInvocations());
		web.setCanGoBack(false);
		// A full key press with no history left only shows the exit tip, and the screen does not
		// finish.
		mall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(mall.getString(R.string.exit), AppTestSupport.lastToast());
		assertFalse(mall.isFinishing());
		// The second back after the tip finishes the mall and starts MainActivity.
		mall.findViewById(R.id.top_btn_left).performClick();
		assertTrue(mall.isFinishing());
		Intent home = shadowOf(mall).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The loads the mall started are drained before tearDown stops the server.
		AppTestSupport.waitForTasks();
	}
}
