/*
 * Favourites are created on the server through collect/doCollect, and then FavoriteActivity is
 * opened from the my page, a venue list first and the course and coach tabs behind the pager. Rows
 * fill asynchronously, so each check waits until its text appears. Two tests re-create the screen
 * and a coach fragment to check that what they show survives the rebuild. The last test fills the
 * response cache and stops the server, so the list can only come from that cache.
 */
package com.zenbetra.member.my;

import static com.zenbetra.member.my.MyScreens.open;
import static com.zenbetra.member.my.MyScreens.post;
import static com.zenbetra.member.my.MyScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.Venue;
import com.zenbetra.member.venue.VenueDetailActivity;
import com.fenveto.util.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** My favourites in their three tabs, after favouriting a venue, a course and a coach. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	@Test
	public void favouritesShowVenuesCoursesAndCoaches() throws Exception {
		AppTestSupport.launch();
		AppTestSupport.login();
		// Each string closes the collectType value and opens collectId. The first body therefore
		// becomes collectType 1 with collectId 1001, then 3 with 3001, then 4 with 4001.
		for (String c : new String[] {"1\",\"collectId\":\"1001", "3\",\"collectId\":\"3001", "4\",\"collectId\":\"4001"}) {
			post("collect/doCollect", "{\"userId\":\"10001\",\"collectType\":\"" + c + "\"}");
		}
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		AppTestSupport.waitForTasks();
		// The favourites screen is opened from the my page row rather than built directly.
		FavoriteActivity favorite = open(my, R.id.my_favorite_lay, FavoriteActivity.class);
		AppTestSupport.waitForTasks();
		View pager = favorite.findViewById(R.id.viewpager);

		// The venue row names its business area and category from the synced local tables.
		ListView venues = (ListView) favorite.findViewById(R.id.list);
		AppTestSupport.waitFor(() -> venues.getChildCount() == 1);
		List<String> row = texts(venues.getChildAt(0));
		// The first four texts of a row are its name, price, area and category. Later texts, such
		// as the score, are not compared.
		assertEquals(Arrays.asList("悦动健身（外滩店）", "￥60/人", "外滩", "健身"), row.subList(0, 4));
		venues.performItemClick(venues.getChildAt(0), 0, 0);
		Intent detail = shadowOf(favorite).getNextStartedActivity();
		assertEquals(VenueDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The venue detail receives the full Venue as "vo", here the favourited 1001.
		assertEquals("1001", ((Venue) detail.getSerializableExtra("vo")).getVenueId());

		favorite.findViewById(R.id.course).performClick();
		// The course and coach tabs load only once they are chosen, so the pager's texts are
		// polled until they show up.
		AppTestSupport.waitFor(() -> texts(pager).contains("瑜伽入门"));
		favorite.findViewById(R.id.coach).performClick();
		AppTestSupport.waitFor(() -> texts(pager).containsAll(Arrays.asList("王强", "高级教练")));
		// Only the favourited coach appears; another coach is not listed.
		assertTrue(!texts(pager).contains("李娜"));
	}

	/** Re-created (a rotation), the screen fills the tabs that its pager shows again; a coach grid keeps its kind (favourites). */
	@Test
	public void aRecreatedScreenKeepsItsFavouritesAndKinds() throws Exception {
		AppTestSupport.login();
		post("collect/doCollect", "{\"userId\":\"10001\",\"collectType\":\"1\",\"collectId\":\"1001\"}");
		ActivityController<FavoriteActivity> favorite = Robolectric.buildActivity(FavoriteActivity.class).setup();
		AppTestSupport.waitForTasks();
		// recreate rebuilds the activity from its saved state, and the venue tab must fill again
		// afterwards.
		favorite.recreate();
		AppTestSupport.waitForTasks();
		View pager = favorite.get().findViewById(R.id.viewpager);
		AppTestSupport.waitFor(() -> texts(pager).contains("悦动健身（外滩店）"));

		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// CoachFragment(1) runs in a bare host, so only the fragment's own view is being checked.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CoachFragment(1), "coach").commit();
		AppTestSupport.waitForTasks();
		host.recreate();
		AppTestSupport.waitForTasks();
		Fragment coach = host.get().getSupportFragmentManager().findFragmentByTag("coach");
		// After the rebuild, the grid's empty view is still the empty layout.
		assertEquals(R.id.empty_lay, ((GridView) coach.getView().findViewById(R.id.list)).getEmptyView().getId());
	}

	/** A venue scored with a decimal (7.0 of 10) shows half of it in stars; here from the cached favourites, the server down. */
	@Test
	public void aDecimalScoreShowsHalfOfItInStars() throws Exception {
		AppTestSupport.login();
		// The cache key is the request path followed by user 10001, and the body copies the
		// server's reply shape with code 100200.
		CacheUtil.saveCache(RuntimeEnvironment.getApplication(), "collect/myCollect/10001", "{\"code\":\"100200\",\"data\":"
				+ "{\"venueList\":[{\"venueId\":\"1001\",\"venueName\":\"悦动健身（外滩店）\",\"evaluate\":\"7.0\"}]}}");
		// With the server down, the list can only be filled from the cache.
		AppTestSupport.stopServer();
		FavoriteActivity favorite = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		AppTestSupport.waitForTasks();
		ListView venues = (ListView) favorite.findViewById(R.id.list);
		AppTestSupport.waitFor(() -> venues.getChildCount() == 1);
		// A 7.0 score of 10 gives 7.0 / 2 = 3.5 stars.
		assertEquals(3.5f, ((RatingBar) venues.getChildAt(0).findViewById(R.id.star)).getRating(), 0.01f);
	}
}
