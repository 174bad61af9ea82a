/*
 * Tests a venue's review list and the screen for writing a review, with a logged-in user from
 * AppTestSupport. reviews() opens the list for venue 1001 and waits until its empty-state label
 * has text as the sign that the server answered; row() reads one rendered review. A new review is
 * written in AddCommentActivity, its result is handed back to the list by hand, and a second
 * opening of the list checks that the server kept it.
 */
package com.zenbetra.member.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;

/** A venue's reviews, adding one (text needed, login needed). */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.launch();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** Opens the reviews of venue 1001 as the detail's review row does and waits for the list. */
	private static Activity reviews() throws Exception {
		Activity comments = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("id", "1001")).setup().get();
		TextView empty = (TextView) comments.findViewById(R.id.empty);
		// The empty view gets its text once loading ends, even when reviews exist, as the second
		// opening below shows, so a non-empty text is the signal that the answer arrived.
		AppTestSupport.waitFor(() -> empty.getText().length() > 0);
		return comments;
	}

	private static String row(Activity a, int position, int id) {
		ListView list = (ListView) a.findViewById(R.id.list);
		// Positions are shifted by one because the adapter puts a row before the reviews; passing
		// no view makes getView() build a fresh row each time.
		return ((TextView) list.getAdapter().getView(position + 1, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void aReviewIsAddedAndShownAtTheTop() throws Exception {
		AppTestSupport.login();
		Activity comments = reviews();
		ListView list = (ListView) comments.findViewById(R.id.list);
		// The adapter counts two rows beyond the reviews, so zero here means no review yet.
		assertEquals(0, list.getAdapter().getCount() - 2);
		assertEquals("还没有场馆点评赶紧去\n评一下哦", ((TextView) comments.findViewById(R.id.empty)).getText().toString());

		comments.findViewById(R.id.top_btn_right).performClick();
		Intent write = shadowOf(comments).getNextStartedActivity();
		assertEquals(AddCommentActivity.class.getName(), write.getComponent().getClassName());
		Activity add = Robolectric.buildActivity(AddCommentActivity.class, write).setup().get();
		// All four bars get 4, then the fourth drops to 3.5, so the scores are not all equal when
		// averaged.
		for (int id : new int[] {R.id.star1, R.id.star2, R.id.star3, R.id.star4}) {
			((RatingBar) add.findViewById(id)).setRating(4);
		}
		((RatingBar) add.findViewById(R.id.star4)).setRating(3.5f);
		((TextView) add.findViewById(R.id.edit)).setText("器械很新，教练耐心");
		// The counter counts down as text is typed: the review has 9 characters and 241 remain, so
		// the limit is 250.
		assertEquals("还剩241字", ((TextView) add.findViewById(R.id.num)).getText().toString());
		// tapped twice before the loading dialog shows, it is posted once
		add.findViewById(R.id.top_btn_right).performClick();
		add.findViewById(R.id.top_btn_right).performClick();
		AppTestSupport.waitFor(add::isFinishing);
		// The two screens are separate Robolectric instances, so the add screen's result code and
		// intent are passed to the list by hand, which then adds the new review at the top.
		shadowOf(comments).receiveResult(write, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(1, list.getAdapter().getCount() - 2);
		assertEquals("小悦", row(comments, 0, R.id.name));
		assertEquals("器械很新，教练耐心", row(comments, 0, R.id.desc));

		// the server keeps it: the reviews come back with it, rated (8+8+8+7)/4 rounded to 8, four stars
		Activity again = reviews();
		assertEquals("器械很新，教练耐心", row(again, 0, R.id.desc));
		ListView againList = (ListView) again.findViewById(R.id.list);
		assertEquals(1, againList.getAdapter().getCount() - 2);
		// Position 1 is the first review after the leading row; its star bar shows the server's
		// rounded score.
		RatingBar stars = (RatingBar) againList.getAdapter().getView(1, null, againList).findViewById(R.id.star);
		assertEquals(4f, stars.getRating(), 0.01);
	}

	@Test
	public void anEmptyReviewIsRefusedAndWritingOneNeedsALogin() throws Exception {
		AppTestSupport.login();
		// Logged in but with no text, publishing is refused by a toast and the screen stays open.
		Activity add = Robolectric.buildActivity(AddCommentActivity.class, new Intent().putExtra("id", "1001")).setup().get();
		add.findViewById(R.id.top_btn_right).performClick();
		assertEquals("请输入评论内容", AppTestSupport.lastToast());
		assertFalse(add.isFinishing());

		// Deleting every stored user logs the user out, so the next add screen starts the login
		// screen straight from its setup.
		MyApplication.getDaoSession(add).getUserDao().deleteAll();
		ActivityController<AddCommentActivity> controller = Robolectric.buildActivity(AddCommentActivity.class,
				new Intent().putExtra("id", "1001")).setup();
		Intent login = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// the login screen comes back without a user
		shadowOf(controller.get()).receiveResult(login, Activity.RESULT_CANCELED, null);
		// A cancelled login closes the add screen, so no review can be written without a user.
		assertTrue(controller.get().isFinishing());
	}
}
