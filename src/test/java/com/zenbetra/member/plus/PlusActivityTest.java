/*
 * Tests the plus tab and the app's exit path. The third bottom tab on MainActivity starts
 * PlusActivity, which shows its title, hides the left button and marks its tab selected. A first
 * back press only warns with a toast. A second press finishes PlusActivity and starts MainActivity
 * with CLEAR_TOP, and a MainActivity built from that intent finishes itself, so the app leaves
 * through home.
 */
package com.zenbetra.member.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.MainActivity;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plus tab's coming-soon page, and the double-back exit from a tab through home. */
@RunWith(RobolectricTestRunner.class)
public class PlusActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	@Test
	public void plusTabShowsTheComingSoonPageAndBackTwiceLeavesTheAppThroughHome() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bottom_item3).performClick();
		PlusActivity plus = AppTestSupport.next(main, PlusActivity.class);
		assertEquals("商城", ((TextView) plus.findViewById(R.id.top_title)).getText().toString());
		assertEquals(View.GONE, plus.findViewById(R.id.top_btn_left).getVisibility());
		assertTrue(plus.findViewById(R.id.bottom_item3).isSelected());
		assertTrue(plus.findViewById(R.id.lay).getBackground() != null);

		// The down and up events are both sent, as a real key press sends them.
		plus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		plus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(plus.getString(R.string.exit), AppTestSupport.lastToast());
		assertFalse(plus.isFinishing());
		// The second press follows at once, so it comes right after the first press's toast.
		plus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		plus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(plus.isFinishing());
		Intent home = shadowOf(plus).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Masking with the flag checks that CLEAR_TOP is set, whatever other flags the intent
		// carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MainActivity again = Robolectric.buildActivity(MainActivity.class, home).setup().get(); // home, cleared to the top
		assertTrue(again.isFinishing());
		// The application's exiting value is back at 0 once home has finished.
		assertEquals(0, ((MyApplication) plus.getApplication()).getExiting());
		// Lets queued background work end inside the test.
		AppTestSupport.waitForTasks();
	}
}
