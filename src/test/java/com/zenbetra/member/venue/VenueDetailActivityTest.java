/*
 * Exercises VenueDetailActivity and the screens it opens, against the test server, with a
 * logged-in user and venue 1001 loaded from the local store as the starting record. open builds a
 * detail screen from a Venue extra and waits for its background calls. click performs a click and
 * returns the started Intent after checking its target. The test then builds each next screen from
 * that Intent itself, since Robolectric starts none on its own. The first test walks through the
 * favourite toggle, other stores, map, dialling, merchant and pictures. The second shows that a
 * detail fetched once is shown from CacheUtil while the server is stopped, and native graphics
 * mode gives real bitmaps whose loading can be checked.
 */
package com.zenbetra.member.venue;

import static com.zenbetra.member.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.fenveto.util.CacheUtil;
import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.Venue;
import com.zenbetra.member.msg.VenueDTO;
import com.zenbetra.member.user.LoginActivity;
import com.zenbetra.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The venue detail from the server, favourite, other stores, map, phone, pictures, merchant page; its cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VenueDetailActivityTest {
	private ReplacementServer server;
	private Venue venue;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		Activity start = AppTestSupport.launch();
		AppTestSupport.login();
		// The starting record is read from the local store only after launch and login have run.
		venue = MyApplication.getDaoSession(start).getVenueDao().load("1001");
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** Opens the detail as a row of the venue list does and waits for its calls. */
	private Activity open(Venue vo) throws Exception {
		Activity detail = Robolectric.buildActivity(VenueDetailActivity.class, new Intent().putExtra("vo", vo)).setup().get();
		AppTestSupport.waitForTasks();
		return detail;
	}

	private static int icon(Activity a) {
		// The resource id that the shadow recorded for the favourite's drawable tells whether
		// favorite or favorite1 is shown.
		return shadowOf(((ImageView) a.findViewById(R.id.favorite)).getDrawable()).getCreatedFromResId();
	}

	/** Clicks a view and returns the Intent of the screen that it opens, checked to be the expected one. */
	private static Intent click(Activity a, int id, Class<?> expected) {
		a.findViewById(id).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void detailIsFilledFavouritedAndLeadsToItsStoresMapPhonePicturesAndMerchant() throws Exception {
		Activity detail = open(venue);
		assertEquals("悦动健身（外滩店）", text(detail, R.id.venue_name));
		assertEquals("60", text(detail, R.id.price));
		assertEquals("营业时间：07:00-22:00", text(detail, R.id.opening_hours));
		assertEquals("3", text(detail, R.id.image_num));
		assertEquals("网友点评(0)", text(detail, R.id.comment));
		assertEquals(R.drawable.favorite, icon(detail));

		detail.findViewById(R.id.favorite).performClick();
		// The icon changes only after an asynchronous step, so the test polls for it. The second
		// click returns the icon to favorite, leaving no favourite behind.
		AppTestSupport.waitFor(() -> icon(detail) == R.drawable.favorite1);
		detail.findViewById(R.id.favorite).performClick();
		AppTestSupport.waitFor(() -> icon(detail) == R.drawable.favorite);

		Intent others = click(detail, R.id.other_lay, OtherActivity.class);
		// The other-stores screen is given the group id rather than the venue.
		assertEquals("vp1", others.getStringExtra("vpid"));
		Activity other = Robolectric.buildActivity(OtherActivity.class, others).setup().get();
		ListView list = (ListView) other.findViewById(R.id.list);
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2 + 2);
		View row = ((AdapterView<?>) list).getAdapter().getView(2, null, list);
		assertEquals("悦动健身（徐家汇店）", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("￥50/人", ((TextView) row.findViewById(R.id.price)).getText().toString());
		// the row, its picture shown, reused for a store without a picture goes back to the placeholder
		ImageView portrait = (ImageView) row.findViewById(R.id.portrait);
		AppTestSupport.waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable);
		// Position 1 shows the first store of the activity's mList. Blanking that store's
		// venuePicUrl and passing the shown row back as the view to reuse tests the reset to the
		// placeholder.
		List<VenueDTO> stores = ReflectionHelpers.getField(other, "mList");
		ReflectionHelpers.setField(stores.get(0), "venuePicUrl", "");
		list.getAdapter().getView(1, row, list);
		assertTrue(portrait.getDrawable() instanceof GradientDrawable);
		// Position 2 opens venue 1002, handed over as "vo" just as the venue list does.
		list.performItemClick(row, 2, 2);
		Venue second = (Venue) shadowOf(other).getNextStartedActivity().getSerializableExtra("vo");
		assertEquals("1002", second.getVenueId());
		Activity store = open(second);
		assertEquals("悦动健身（徐家汇店）", text(store, R.id.venue_name));

		Activity map = Robolectric.buildActivity(MapActivity.class, click(store, R.id.addr, MapActivity.class)).setup().get();
		assertEquals("悦动健身（徐家汇店）", text(map, R.id.top_title));
		MapView mapView = (MapView) map.findViewById(R.id.map);
		// The map screen puts a marker at the store's latitude, and its info window, which carries
		// the address, is the MapView's first child.
		assertEquals(31.1950, mapView.getMap().getMarkers().get(0).getPosition().latitude, 1e-6);
		assertEquals("上海市徐汇区虹桥路1号", ((TextView) mapView.getChildAt(0).findViewById(R.id.addr)).getText().toString());

		detail.findViewById(R.id.tel).performClick();
		// A tap on the phone asks through a dialog. Its item 1 opens the dialler with ACTION_DIAL
		// and the venue's number, so no call is placed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-63210002", dial.getDataString());

		Activity merchant = Robolectric.buildActivity(MerchantActivity.class, click(detail, R.id.merchant_lay, MerchantActivity.class)).setup().get();
		assertEquals(detail.getString(R.string.merchant), text(merchant, R.id.top_title));

		// the phone's free space (Robolectric's is none), which ImageFileCache asks for before it keeps a picture
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Activity pictures = Robolectric.buildActivity(VenueImageActivity.class, click(detail, R.id.image_lay, VenueImageActivity.class)).setup().get();
		AdapterView<?> grid = (AdapterView<?>) pictures.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(((String) grid.getAdapter().getItem(1)).endsWith("/img/venue1001a_640.png"));
		grid.performItemClick(null, 1, 1);
		// The picture screen starts ImageActivity only after a background step, so the test polls
		// for the started Intent.
		AppTestSupport.waitFor(() -> shadowOf(pictures).peekNextStartedActivity() != null);
		Activity image = AppTestSupport.next(pictures, ImageActivity.class);
		assertEquals(View.GONE, image.findViewById(R.id.tv).getVisibility());
		// The text view is gone and the image view holds a drawable.
		assertNotNull(((ImageView) image.findViewById(R.id.img)).getDrawable());
	}

	@Test
	public void cachedDetailsShowWhileTheServerIsDownAndFavouriteAsksForLogin() throws Exception {
		// Opening the detail once and finishing it is enough to fill the cache under this key,
		// which the next assertion proves.
		open(venue).finish();
		assertNotNull(CacheUtil.getCache(MyApplication.getInstance(), "venueDetails/venueDetails/1001/10001"));
		server.stop();
		// With the server stopped, the detail still fills from the cache, and the failed call
		// shows submit_error as a toast.
		Activity detail = open(venue);
		assertEquals("营业时间：07:00-22:00", text(detail, R.id.opening_hours));
		assertEquals(detail.getString(R.string.submit_error), AppTestSupport.lastToast());

		// With no stored user, the favourite click starts LoginActivity instead.
		MyApplication.getDaoSession(detail).getUserDao().deleteAll();
		click(detail, R.id.favorite, LoginActivity.class);
	}
}
