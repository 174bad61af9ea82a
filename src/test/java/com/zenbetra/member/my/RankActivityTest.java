/*
 * Tests the ranking screen reached from the my page. rank builds MyActivity and waits for its
 * tasks, then clicks the ranking entry and waits again so that the first load has run. tab clicks
 * a tab and reads that tab's fragment from the activity's private field by name, then polls until
 * the fragment's list shows text. The other tests cover these cases: a list row is recycled, the
 * loading executor is held so the dialog can be caught while loading, and the login belongs to a
 * user the server rejects.
 */
package com.zenbetra.member.my;

import static com.zenbetra.member.my.MyScreens.open;
import static com.zenbetra.member.my.MyScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** My ranking of the last seven days in its steps, fitness and calories tabs: my own row first, then everyone's. */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	private static RankActivity rank() throws Exception {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		AppTestSupport.waitForTasks();
		RankActivity rank = open(my, R.id.my_rank_lay, RankActivity.class);
		AppTestSupport.waitForTasks();
		return rank;
	}

	private static List<String> tab(RankActivity rank, int tabId, String fragment) throws Exception {
		rank.findViewById(tabId).performClick();
		// The fragment's view is read once, just after the click; the rows come from a background
		// load, so the poll below waits until the list shows at least one text.
		View page = ((Fragment) ReflectionHelpers.getField(rank, fragment)).getView();
		AppTestSupport.waitFor(() -> page != null && !texts(page.findViewById(R.id.list)).isEmpty());
		return texts(page.findViewById(R.id.list));
	}

	@Test
	public void myRankingShowsTheThreeTabs() throws Exception {
		AppTestSupport.login();
		RankActivity rank = rank();
		// Seeded: 小悦 9200 steps and 368 kcal yesterday, 阿静 17400 and 696 over the week; nobody checked in.
		assertEquals(Arrays.asList("2", "小悦", "9200", "1", "阿静", "17400", "2", "小悦", "9200"),
				tab(rank, R.id.step, "mStepFragment"));
		// With no check-ins the fitness tab has a single row, the user's own, at place 1 with 0.
		assertEquals(Arrays.asList("1", "小悦", "0"), tab(rank, R.id.fitness, "mFitnessFragment"));
		assertEquals(Arrays.asList("2", "小悦", "368", "1", "阿静", "696", "2", "小悦", "368"),
				tab(rank, R.id.cariello, "mCarielloFragment"));
	}

	/** A row recycled for a member without a portrait (阿静) shows the placeholder, not the portrait it showed (小悦's). */
	@Test
	public void aRecycledRowWithoutAPortraitShowsThePlaceholder() throws Exception {
		AppTestSupport.login();
		RankActivity rank = rank();
		tab(rank, R.id.step, "mStepFragment");
		ListView list = (ListView) ((Fragment) ReflectionHelpers.getField(rank, "mStepFragment")).getView().findViewById(R.id.list);
		View row = list.getChildAt(0);
		ImageView portrait = (ImageView) row.findViewById(R.id.portrait);
		// Waits until a portrait has replaced the placeholder, so that the assertion below can
		// tell a stale portrait from the placeholder.
		AppTestSupport.waitFor(() -> shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.comment_def);
		// Passing row as the convertView makes the adapter refill that same view for position 1,
		// so portrait still refers to the ImageView being refilled.
		list.getAdapter().getView(1, row, list);
		assertEquals(R.drawable.comment_def, shadowOf(portrait.getDrawable()).getCreatedFromResId());
	}

	/** The loading dialog goes with the screen when it is destroyed (a rotation) while the ranking still loads. */
	@Test
	public void theLoadingDialogGoesWithTheScreen() throws Exception {
		AppTestSupport.login();
		// Async tasks queued on this executor run only on runAll, so the ranking stays loading and
		// its dialog stays up.
		PausedExecutorService held = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(held);
		ActivityController<RankActivity> rank = Robolectric.buildActivity(RankActivity.class).setup().windowFocusChanged(true);
		// The host gives the window its focus only after its clock has passed the 150 ms of the show message (a device
		// gives it at once), so the message comes again as it would with the focus.
		int show = ReflectionHelpers.getStaticField(RankActivity.class, "MSG_DLG_SHOW");
		((Handler) ReflectionHelpers.getField(rank.get(), "mHandler")).sendEmptyMessage(show);
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Destroying the screen while the load is held is the case under test; nothing but the
		// screen's own teardown can dismiss the dialog here.
		rank.pause().stop().destroy();
		assertFalse(dialog.isShowing());
		// Releases the held load after destroy, so its result reaches a destroyed screen; idling
		// runs whatever it posts to the main thread, and the test fails if any of that throws.
		held.runAll();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aFailedLoadShowsTheServersTipAndNoRows() throws Exception {
		// A stored user with id 99999, which the server does not know; the ranking requests made
		// with it are refused, and the refusal's message is the toast checked below.
		MyApplication.getDaoSession(RuntimeEnvironment.getApplication()).getUserDao()
				.insert(new User(null, "99999", "13700137000", "", "", "true"));
		RankActivity rank = rank();
		assertEquals("用户不存在，请重新登录", AppTestSupport.lastToast());
		// The step tab's page inside the view pager shows its empty text instead of rows.
		AppTestSupport.waitFor(() -> texts(rank.findViewById(R.id.viewpager)).contains("暂时没有步数排名数据"));
	}
}
