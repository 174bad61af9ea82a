/*
 * Tests scanning a venue's code, choosing items to use there and the consumption records that
 * result. scan encodes a text as a QR PNG and puts the file's path in a system property before it
 * builds CaptureActivity, which scans that picture; tearDown clears the property. Each screen is
 * built from the intent the previous one started: next polls until some activity was started and
 * checks its class, and open builds it and waits for its tasks. useTwoItems makes one consumption
 * that later tests read back: the card goes from 10 uses to 8 and the course from 2 to 1.
 */
package com.zenbetra.member.scan;

import static com.zenbetra.member.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenveto.util.HttpUtil;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureView;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.MainActivity;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.Venue;
import com.zenbetra.member.msg.ConsumeRecVo;
import com.zenbetra.member.user.LoginActivity;
import com.zenbetra.member.venue.VenueActivity;
import com.zenbetra.member.venue.VenueDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** A venue's code scanned, items used there and the consumption's details, the consumption records (in the native graphics mode that the app runs in). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
	private static final String VENUE = "悦动健身（外滩店）";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		// Waits before the property is cleared and the server is stopped, so screens still loading
		// finish while both are in place.
		AppTestSupport.waitForTasks();
		System.clearProperty(CaptureView.PICTURE_PROPERTY);
		AppTestSupport.stopServer();
	}

	/** Points the camera at a QR code of the text (a PNG made with zxing) and opens the scanner as its caller does. */
	private static Activity scan(Intent intent, String text) throws Exception {
		// One matrix cell per pixel: the 240 by 240 code is copied pixel for pixel, black where a
		// cell is set and white elsewhere.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
			}
		}
		File file = File.createTempFile("code", ".png");
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		// Set before the activity is built, so the scanner sees the path as soon as it starts.
		System.setProperty(CaptureView.PICTURE_PROPERTY, file.getPath());
		return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
	}

	private static Intent next(Activity from, Class<?> to) throws InterruptedException {
		// The start may come from a background task, so next polls; the one-element array carries
		// the intent out of the lambda, which cannot assign to a local variable.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it answers, so each start is seen once.
		AppTestSupport.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(to.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		AppTestSupport.waitForTasks();
		return activity;
	}

	/** The list row whose name shows the text. */
	private static View row(Activity activity, String name) {
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.list);
		// Only the list's current children are searched, that is the rows laid out on screen; a
		// row that is not laid out gives null, and rows without a name view are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.name);
			if (tv != null && name.equals(tv.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the list row whose name shows the text, as a finger on the list does. */
	private static void tap(Activity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		View row = row(activity, name);
		// getPositionForView gives the row's adapter position, so the list's item listener gets
		// the same position a touch would; the id passed is 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/**
	 * The seeded user's items at venue 1001 (a group tapped: it stays open): the card used twice, the course once, confirmed
	 * with two quick taps (one consumption); returns the details screen's intent.
	 */
	private static Intent useTwoItems() throws Exception {
		AppTestSupport.login();
		Activity sel = open(ConsumeSelActivity.class, new Intent().putExtra("venueId", "1001"));
		// Tapping the group opens it; its item rows appear afterwards, so the wait below polls for
		// the card's row.
		tap(sel, "健身卡");
		AppTestSupport.waitFor(() -> row(sel, "十次健身卡") != null);
		View plus = row(sel, "十次健身卡").findViewById(R.id.plus);
		// Two clicks on the card's plus choose it twice; the course's plus is clicked once.
		plus.performClick();
		plus.performClick();
		row(sel, "瑜伽入门").findViewById(R.id.plus).performClick();
		sel.findViewById(R.id.top_btn_right).performClick();
		// The confirm button is clicked twice in a row, and only one consumption may result: the
		// later checks expect 8 and 1 uses left, where two consumptions would leave 6 and 0.
		sel.findViewById(R.id.top_btn_right).performClick();
		return next(sel, ConsumeInfoActivity.class);
	}

	@Test
	public void scanningAVenuesCodeFromHomeOpensItsItems() throws Exception {
		AppTestSupport.launch();
		AppTestSupport.login();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.city).performClick();
		// The city button opens the scanner; the scanned link's venueId query value 1001 must come
		// out as the venueId extra of the next screen.
		Activity capture = scan(next(main, CaptureActivity.class), "http://www.member-app.example/scan?venueId=1001");
		Intent intent = next(capture, ConsumeSelActivity.class);
		assertEquals("1001", intent.getStringExtra("venueId"));

		Activity sel = open(ConsumeSelActivity.class, intent);
		assertNotNull(row(sel, "健身卡"));
		assertEquals("剩余10次", text(row(sel, "十次健身卡"), R.id.remainer));
		assertEquals("剩余2次", text(row(sel, "瑜伽入门"), R.id.remainer));
		// The venue name is read from the list's first child.
		assertEquals(VENUE, text(((ViewGroup) sel.findViewById(R.id.list)).getChildAt(0), R.id.venue_name));
		sel.findViewById(R.id.select).performClick();
		// The select button opens the venue's details, with the venue passed as the serializable
		// vo extra.
		assertEquals("1001", ((Venue) next(sel, VenueDetailActivity.class).getSerializableExtra("vo")).getVenueId());
	}

	@Test
	public void twoItemsUsedShowTheConsumptionsDetails() throws Exception {
		Intent intent = useTwoItems();
		Activity info = open(ConsumeInfoActivity.class, intent);
		assertEquals(VENUE, text(info.findViewById(R.id.image_lay), R.id.venue_name));
		// The order number shown must be the one in the ConsumeRecVo that the selection screen put
		// in the intent.
		assertEquals(((ConsumeRecVo) intent.getSerializableExtra("vo")).getConsumeOrder(),
				text(info.getWindow().getDecorView(), R.id.consume_orderno));
		assertEquals("x2", text(row(info, "十次健身卡"), R.id.times));
		assertEquals("x1", text(row(info, "瑜伽入门"), R.id.times));
		// Tapping the course group must not hide its rows; the wait passes only while the course
		// row is laid out.
		tap(info, "课程");
		AppTestSupport.waitFor(() -> row(info, "瑜伽入门") != null);

		Activity sel = open(ConsumeSelActivity.class, new Intent().putExtra("venueId", "1001"));
		// Read from a new screen after the consumption: 10 − 2 = 8 card uses and 2 − 1 = 1 course
		// use are left.
		assertEquals("剩余8次", text(row(sel, "十次健身卡"), R.id.remainer));
		assertEquals("剩余1次", text(row(sel, "瑜伽入门"), R.id.remainer));
	}

	@Test
	public void theRecordsListTheConsumptionAndOpenItsDetails() throws Exception {
		String order = ((ConsumeRecVo) useTwoItems().getSerializableExtra("vo")).getConsumeOrder();
		// The scanner is opened with no code; its top right button leads to the records.
		Activity capture = open(CaptureActivity.class, new Intent());
		capture.findViewById(R.id.top_btn_right).performClick();
		Activity records = open(ConsumeRecActivity.class, next(capture, ConsumeRecActivity.class));
		// With a login present, the records screen starts nothing of its own.
		assertNull(shadowOf(records).getNextStartedActivity());
		assertEquals(order, text(row(records, VENUE), R.id.orderno));

		tap(records, VENUE);
		// Tapping the record opens the same consumption's details, with the card used twice.
		Activity info = open(ConsumeInfoActivity.class, next(records, ConsumeInfoActivity.class));
		assertEquals("x2", text(row(info, "十次健身卡"), R.id.times));
	}

	@Test
	public void aCodeOfAnotherSiteOrWithoutAnIdGivesTheTip() throws Exception {
		// The first code has another host and the second has the right host with an empty venueId;
		// both must give the tip and start nothing.
		for (String code : new String[] { "http://www.example.org/scan?venueId=1001", "http://www.member-app.example/scan?venueId=" }) {
			Activity capture = scan(new Intent(), code);
			AppTestSupport.waitFor(() -> "无法识别该二维码".equals(AppTestSupport.lastToast()));
			assertNull(shadowOf(capture).getNextStartedActivity());
			// Reset so that the second code's wait cannot pass on the toast the first code left.
			ShadowToast.reset();
		}
	}

	@Test
	public void unpaidOrdersAddNothingToWhatCanBeUsed() throws Exception {
		AppTestSupport.login();
		// Each pair is a product type and a business id; three of each are ordered and never paid.
		for (String[] goods : new String[][] { { "1", "2001" }, { "2", "3001" } }) {
			JsonObject order = new JsonObject();
			order.addProperty("userId", "10001");
			order.addProperty("number", "3");
			order.addProperty("productType", goods[0]);
			order.addProperty("businessId", goods[1]);
			// The reply must contain prepay_id, meaning an order was created that waits for
			// payment.
			assertTrue(HttpUtil.getInstance().sendPost(RuntimeEnvironment.getApplication(), "businessOrder/businessOrder", order, false)
					.contains("prepay_id"));
		}
		Activity sel = open(ConsumeSelActivity.class, new Intent().putExtra("venueId", "1001"));
		// The counts stay at the seeded values, so orders that are not paid add no uses.
		assertEquals("剩余10次", text(row(sel, "十次健身卡"), R.id.remainer));
		assertEquals("剩余2次", text(row(sel, "瑜伽入门"), R.id.remainer));
	}

	@Test
	public void nothingChosenSubmitsNothing() throws Exception {
		AppTestSupport.login();
		Activity sel = open(ConsumeSelActivity.class, new Intent().putExtra("venueId", "1001"));
		// With nothing chosen, confirming must start no screen and show no toast.
		sel.findViewById(R.id.top_btn_right).performClick();
		AppTestSupport.waitForTasks();
		assertNull(shadowOf(sel).getNextStartedActivity());
		assertNull(AppTestSupport.lastToast());
	}

	@Test
	public void recordsWithoutLoginAskForItAndLoadOnlyAfterIt() throws Exception {
		ActivityController<ConsumeRecActivity> controller = Robolectric.buildActivity(ConsumeRecActivity.class).setup();
		Activity records = controller.get();
		// Without a login, the records screen at once starts LoginActivity for a result.
		Intent login = shadowOf(records).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The answer comes while the page is paused behind the login page; it closes and asks no more.
		controller.pause();
		// RESULT_CANCELED arrives while the screen is paused, as it would behind the login screen.
		shadowOf(records).receiveResult(login, Activity.RESULT_CANCELED, null);
		controller.resume();
		assertTrue(records.isFinishing());
		assertNull(shadowOf(records).getNextStartedActivityForResult());

		Activity again = Robolectric.buildActivity(ConsumeRecActivity.class).setup().get();
		// The login happens after the screen has asked for it, so the screen loads only on the
		// RESULT_OK below.
		AppTestSupport.login();
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		AppTestSupport.waitForTasks();
		assertFalse(again.isFinishing());
		// This user has no consumption yet, so the empty layout shows, and its stroll button must
		// lead to VenueActivity.
		assertEquals(View.VISIBLE, again.findViewById(R.id.empty_lay).getVisibility());
		again.findViewById(R.id.stroll).performClick();
		next(again, VenueActivity.class);
	}
}
