package com.zenbetra.member.venue;

import static com.zenbetra.member.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.Venue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The venue finder list and its filters, and its map; the distance filter. The phone stands at venue 1001. */
@RunWith(RobolectricTestRunner.class)
public class VenueActivityTest {
	private Activity venue;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2397);
		here.setLongitude(121.4900);
		here.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		// The fix is set before the app starts and before the screen is built, so the screen can
		// measure distances from its first load; the distance filter and the map's starting view
		// both rest on it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		AppTestSupport.launch();
		// the footer's venue tab
		venue = Robolectric.buildActivity(VenueActivity.class, new Intent().putExtra("flag", 1)).setup().get();
		// Waiting here means each test starts from the full, unfiltered list.
		AppTestSupport.waitForTasks();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** The names of the listed venues, from their rows. */
	private List<String> names() {
		ListView list = (ListView) venue.findViewById(R.id.list);
		// The list's adapter is a HeaderViewListAdapter, which also counts header and footer
		// views, while the wrapped adapter counts only venues. The same offset is why a click at
		// list position 1 opens the first venue.
		Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			names.add(((TextView) rows.getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	/** Opens a filter tab's popup and picks a row of its list (the area popup: the left list first). */
	private void pick(int tab, int left, int row) {
		venue.findViewById(tab).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup must be showing before a row can be picked, and it must close once a row is
		// picked.
		assertTrue(popup.isShowing());
		// A negative left means a popup with a single list, R.id.list. The area popup first takes
		// a left entry in R.id.list and then a row in R.id.list1.
		if (left >= 0) {
			ListView areas = (ListView) popup.getContentView().findViewById(R.id.list);
			areas.performItemClick(null, left, left);
		}
		ListView list = (ListView) popup.getContentView().findViewById(left >= 0 ? R.id.list1 : R.id.list);
		list.performItemClick(null, row, row);
		assertTrue(!popup.isShowing());
	}

	@Test
	public void listIsFilteredByAreaCategoryAndKeywordAndSortedByPrice() throws Exception {
		assertEquals("全部商区", text(venue.getWindow().getDecorView(), R.id.distance_btn));
		assertEquals(4, names().size());

		// Sort row 5 orders by lowest price, so the 徐家汇 store at ￥50 a person leads.
		pick(R.id.sort_btn, -1, 5);
		assertEquals("价格最低", text(venue.getWindow().getDecorView(), R.id.sort_btn));
		assertEquals(Arrays.asList("悦动健身（徐家汇店）", "悦动健身（外滩店）", "蓝湾游泳馆", "静心瑜伽舞蹈馆"), names());
		ListView list = (ListView) venue.findViewById(R.id.list);
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		assertEquals("￥50/人", text(row, R.id.price));
		assertEquals("徐家汇", text(row, R.id.addr));
		assertEquals("健身", text(row, R.id.type));
		// The distance is measured from the phone's fix, so the test checks only its unit.
		assertTrue(text(row, R.id.distance).endsWith("km"));

		// Filters stack: category row 1 keeps the two 悦动 stores, still in price order.
		pick(R.id.category_btn, -1, 1);
		assertEquals("健身", text(venue.getWindow().getDecorView(), R.id.category_btn));
		assertEquals(Arrays.asList("悦动健身（徐家汇店）", "悦动健身（外滩店）"), names());

		// Left entry 1 with row 0 sets the area, leaving one of the two stores.
		pick(R.id.distance_btn, 1, 0);
		assertEquals("外滩", text(venue.getWindow().getDecorView(), R.id.distance_btn));
		assertEquals(Arrays.asList("悦动健身（外滩店）"), names());

		// the keyword comes from the search screen
		venue.findViewById(R.id.edit).performClick();
		// Robolectric only records a started activity, so the test builds SearchActivity from the
		// recorded Intent and hands its result back with receiveResult, as onActivityResult would
		// receive it.
		Intent toSearch = shadowOf(venue).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), toSearch.getComponent().getClassName());
		Activity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
		((TextView) search.findViewById(R.id.edit)).setText("蓝湾");
		search.findViewById(R.id.search).performClick();
		shadowOf(venue).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("蓝湾", text(venue.getWindow().getDecorView(), R.id.edit));
		// The keyword joins the area and category filters that are still set, and no venue meets
		// all three, so the empty view shows venue_none.
		assertEquals(0, names().size());
		assertEquals(venue.getString(R.string.venue_none), text(venue.getWindow().getDecorView(), R.id.empty));

		// Row 0 of left entry 0 and category row 0 take those filters off again, leaving only the
		// keyword, which matches one venue.
		pick(R.id.distance_btn, 0, 0);
		pick(R.id.category_btn, -1, 0);
		assertEquals(Arrays.asList("蓝湾游泳馆"), names());
		// Position 1 is used because position 0 is a header.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(venue).getNextStartedActivity();
		assertEquals(VenueDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the whole Venue as the Serializable extra "vo".
		assertEquals("1003", ((Venue) detail.getSerializableExtra("vo")).getVenueId());
	}

	@Test
	public void distanceFilterKeepsTheVenuesWithinTheRadius() throws Exception {
		// Left entry 0 holds the radii, and rows 1, 2 and 3 widen the circle around the phone: one
		// venue, then two, then all four. The single venue at the smallest radius is 1001, where
		// the phone stands.
		pick(R.id.distance_btn, 0, 1);
		assertEquals("1公里", text(venue.getWindow().getDecorView(), R.id.distance_btn));
		assertEquals(Arrays.asList("悦动健身（外滩店）"), names());
		pick(R.id.distance_btn, 0, 2);
		assertEquals(Arrays.asList("悦动健身（外滩店）", "蓝湾游泳馆"), names());
		pick(R.id.distance_btn, 0, 3);
		assertEquals(4, names().size());
	}

	/**
	 * The ids come in the order the markers were added, each taken as the part of a marker's title
	 * before the first ":;".
	 */
	private List<String> markers(BaiduMap map) {
		List<String> ids = new ArrayList<String>();
		for (Marker m : map.getMarkers()) {
			ids.add(m.getTitle().split(":;")[0]);
		}
		return ids;
	}

	@Test
	public void mapShowsTheVenuesInViewAndTheirWindowOpensTheDetail() throws Exception {
		MapView mapView = (MapView) venue.findViewById(R.id.bdmap);
		BaiduMap map = mapView.getMap();
		// The map toggle shows the map and its address bar and makes the list area INVISIBLE. At
		// first only the marker for 1001, where the phone stands, is in view.
		venue.findViewById(R.id.map).performClick();
		assertEquals(View.VISIBLE, mapView.getVisibility());
		assertEquals(View.VISIBLE, venue.findViewById(R.id.map_addr_lay).getVisibility());
		assertEquals(View.INVISIBLE, venue.findViewById(R.id.listshow).getVisibility());
		assertEquals(Arrays.asList("1001"), markers(map));

		// the user pans to Xujiahui
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(31.200, 121.441)).zoom(14).build()));
		assertEquals(Arrays.asList("1002", "1004"), markers(map));
		// The list follows the map: it holds the same two venues as the markers.
		assertEquals(Arrays.asList("悦动健身（徐家汇店）", "静心瑜伽舞蹈馆"), names());

		// The second marker is 1004; tapping it puts the info window into the MapView as its last
		// child.
		assertTrue(map.getMarkers().get(1).tap());
		View window = mapView.getChildAt(mapView.getChildCount() - 1);
		assertEquals("静心瑜伽舞蹈馆", text(window, R.id.title));
		assertEquals("上海市徐汇区衡山路20号", text(window, R.id.addr));
		window.performClick();
		Intent detail = shadowOf(venue).getNextStartedActivity();
		assertEquals("1004", ((Venue) detail.getSerializableExtra("vo")).getVenueId());

		// Resetting returns the map to the phone's position. Toggling back shows the list with all
		// four venues again, so the map's area does not carry over to the list.
		venue.findViewById(R.id.reset_map).performClick();
		assertEquals(Arrays.asList("1001"), markers(map));
		venue.findViewById(R.id.map).performClick();
		assertEquals(View.VISIBLE, venue.findViewById(R.id.listshow).getVisibility());
		assertEquals(4, names().size());
	}
}
