/*
 * Opens the week ranking from home's header and reads the top two rows on each tab. Beforehand,
 * the test records one venue visit on the server through the app's own HttpUtil, so the fitness
 * tab has an entry. rows clicks a tab, runs the looper one round, checks the tab's highlight and
 * reads the list of the page the ViewPager shows.
 */
package com.zenbetra.member;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenveto.util.HttpUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The week ranking opened from home, its steps, fitness and calories tabs. */
@RunWith(RobolectricTestRunner.class)
public class WeekRankActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** The first two rows (name and count) of the ranking page that the tab shows. */
	private static String rows(WeekRankActivity rank, int tab) throws InterruptedException {
		rank.findViewById(tab).performClick();
		// A condition that holds at once gives exactly one looper round, enough to process the
		// tab's page change.
		AppTestSupport.waitFor(() -> true);
		ViewPager pager = (ViewPager) rank.findViewById(R.id.viewpager);
		// The chosen tab is drawn in this color.
		assertEquals(Color.parseColor("#288ce6"), ((TextView) rank.findViewById(tab)).getCurrentTextColor());
		// Reads the list inside the view of the fragment at the pager's current position.
		ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()
				.findViewById(R.id.list);
		StringBuilder s = new StringBuilder();
		// At most two rows, or fewer if the page has fewer. Each row is written as name, a space,
		// the count and a semicolon.
		for (int j = 0; j < Math.min(2, list.getAdapter().getCount()); j++) {
			View row = list.getAdapter().getView(j, null, list);
			s.append(((TextView) row.findViewById(R.id.name)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.num)).getText()).append(';');
		}
		return s.toString();
	}

	@Test
	public void weekRankingFromHomeFillsTheStepsFitnessAndCaloriesTabs() throws Exception {
		JsonObject checkIn = new JsonObject(); // user 10001 uses one visit of the card they hold at venue 1001
		checkIn.addProperty("userId", "10001");
		checkIn.addProperty("venueId", "1001");
		// The item list is sent as a JSON array inside a string property.
		checkIn.addProperty("consumeInfoList", "[{\"itemId\":\"2001\",\"productType\":\"1\",\"times\":\"1\"}]");
		HttpUtil.getInstance().sendPost(RuntimeEnvironment.getApplication(), "venueScan/consumeInfo", checkIn, false);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitForTasks();
		ListView home = (ListView) main.findViewById(R.id.list);
		// The week ranking button sits in the list header at position 0.
		home.getAdapter().getView(0, null, home).findViewById(R.id.week_ranking).performClick();
		WeekRankActivity rank = AppTestSupport.next(main, WeekRankActivity.class);
		AppTestSupport.waitForTasks();

		assertEquals("周排行", ((TextView) rank.findViewById(R.id.top_title)).getText().toString());
		assertEquals("阿静 17400;小悦 9200;", rows(rank, R.id.step));
		// The fitness tab lists only the one user with the visit recorded above.
		assertEquals("小悦 1;", rows(rank, R.id.fitness));
		assertEquals("阿静 696;小悦 368;", rows(rank, R.id.cariello));
		rank.findViewById(R.id.top_btn_left).performClick();
		// The left top button closes the ranking.
		assertEquals(true, rank.isFinishing());
	}
}
