/*
 * Runs the home screen against a fresh replacement server for each test. It covers the list and
 * its header, the step service fed with simulated accelerometer readings, the footer tabs with the
 * rule for exiting on back, and the upgrade dialog. setUp zeroes StepDetector's static counter, so
 * steps never carry over between tests. It also registers a shadow accelerometer for the service
 * to listen to. Screens are built with Robolectric controllers, and waitForTasks lets their loads
 * finish before views are read.
 */
package com.zenbetra.member;

import static com.zenbetra.member.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.fenveto.util.HttpUtil;
import com.fenveto.util.UpgradeDlg;
import com.google.gson.JsonObject;
import com.zenbetra.member.dao.Sport;
import com.zenbetra.member.dao.SportDao;
import com.zenbetra.member.health.HealthMainActivity;
import com.zenbetra.member.mall.MallActivity;
import com.zenbetra.member.msg.ActivityDataInfo;
import com.zenbetra.member.my.MyActivity;
import com.zenbetra.member.plus.PlusActivity;
import com.zenbetra.member.service.StepDetector;
import com.zenbetra.member.service.StepService;
import com.zenbetra.member.user.LoginActivity;
import com.zenbetra.member.venue.VenueActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The home list, its header, step counting, the footer with the double-back exit, the upgrade prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A new accelerometer is made for each test instance, and setUp adds it to the sensor manager,
	 * whose shadow keeps the listeners that walk feeds.
	 */
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		// CURRENT_STEP is static. Without this reset, a count left by an earlier test would show
		// up in today's steps.
		StepDetector.CURRENT_STEP = 0;
		shadowOf(sensors).addSensor(accelerometer);
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** Home as the launcher's skip starts it, with its first load answered. */
	private static ActivityController<MainActivity> home() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		AppTestSupport.waitForTasks();
		return controller;
	}

	/** The list's header (main_view): the user and today's figures. */
	private static View header(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.list);
		// Row 0 is built by the adapter without a recycled view, so each call reads the header's
		// current data.
		return list.getAdapter().getView(0, null, list);
	}

	private static void back(MainActivity main) {
		// Both key down and key up are sent, as a real press delivers them.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The step service as Android creates it from home's startService, once it listens to the accelerometer. */
	private ServiceController<StepService> stepService() throws InterruptedException {
		// Home only asks for the service to start; Robolectric records the intent without creating
		// the service, so the test builds the service from that intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(StepService.class.getName(), started.getComponent().getClassName());
		ServiceController<StepService> service = Robolectric.buildService(StepService.class, started).create();
		// Waits until the service has registered its single sensor listener. Readings sent before
		// that would be lost.
		AppTestSupport.waitFor(() -> shadowOf(sensors).getListeners().size() == 1);
		return service;
	}

	/** Five seconds of walking, two steps a second, 50 accelerometer readings a second. */
	private void walk() {
		// Worked numbers: 250 readings at 20 ms each span 5 s. z swings by 3 m/s² around gravity,
		// and sin(2π·2·i/50) repeats every 25 readings. That gives 10 peaks, the 10 steps the
		// tests expect.
		for (int i = 0; i < 250; i++) {
			float z = SensorManager.GRAVITY_EARTH + 3f * (float) Math.sin(2 * Math.PI * 2 * i / 50);
			// Timestamps are in nanoseconds. They start at 1 s and advance 20,000,000 ns (20 ms)
			// per reading.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setTimestamp(1000000000L + i * 20000000L).setValues(new float[] {0.3f, 0.2f, z}).build());
		}
	}

	/** Home is left: stopped (steps uploaded), destroyed, and its step service stopped as Android does it. */
	private static void leave(ActivityController<MainActivity> home, ServiceController<StepService> service) throws InterruptedException {
		// Steps are uploaded when home stops, so the tasks are awaited before destroy.
		home.pause().stop();
		AppTestSupport.waitForTasks();
		home.destroy();
		// Destroying home must have asked for the step service to stop. The service is then
		// destroyed by hand, because Robolectric records the stop but does not carry it out.
		assertEquals(StepService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}

	@Test
	public void homeListShowsTheServersActivitiesFromCacheWhenTheLoadFailsAndRowsOpenTheirScreens() throws Exception {
		MainActivity main = home().get();
		ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount()); // the header and two activities
		// Row 1 is the first activity, because the header takes position 0.
		assertEquals("128人已参加", text(list.getAdapter().getView(1, null, list), R.id.number));
		assertEquals("健康银行", text(list.getAdapter().getView(1, null, list), R.id.title));
		assertEquals("一个月游满二十次", text(list.getAdapter().getView(2, null, list), R.id.subtitle));
		// An activity without a participant count shows an empty number.
		assertEquals("", text(list.getAdapter().getView(2, null, list), R.id.number));

		// The started intent carries the clicked activity as the serializable vo extra.
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(HealthMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("healthplan", ((ActivityDataInfo) next.getSerializableExtra("vo")).getType());
		shadowOf(list).performItemClick(2);
		assertEquals(PlusActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// With the server gone, the next load fails. The new home shows the submit_error toast but
		// still lists both activities from what the earlier load stored.
		AppTestSupport.stopServer();
		MainActivity offline = home().get();
		assertEquals(app.getString(R.string.submit_error), AppTestSupport.lastToast());
		assertEquals(3, ((ListView) offline.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void headerShowsTheUserAndTheirFiguresAndTheUserIconOpensLoginOrMyPage() throws Exception {
		MainActivity guest = home().get();
		// With no user stored, the header shows the no_login text, and the user icon leads to
		// login.
		assertEquals(app.getString(R.string.no_login), text(header(guest), R.id.user_info));
		header(guest).findViewById(R.id.user).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		AppTestSupport.login();
		// A new home reads the user that login stored.
		MainActivity main = home().get();
		assertEquals("小悦 " + app.getString(R.string.welecom_zenbetra), text(header(main), R.id.user_info));
		assertEquals("68", text(header(main), R.id.weight));
		assertEquals("0", text(header(main), R.id.fitness_num));
		header(main).findViewById(R.id.user_info).performClick();
		assertEquals(MyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stepsFromTheAccelerometerAreShownUploadedAndSaved() throws Exception {
		AppTestSupport.login();
		ActivityController<MainActivity> home = home();
		ServiceController<StepService> service = stepService();
		walk();
		// The 10 steps from walk reach the header through the service. waitFor keeps running the
		// looper until the header shows them.
		AppTestSupport.waitFor(() -> "10".equals(text(header(home.get()), R.id.today_steps)));
		// The cariello field shows a figure derived from the same 10 steps, with two decimals.
		assertEquals("0.40", text(header(home.get()), R.id.cariello));

		leave(home, service);
		JsonObject who = new JsonObject();
		who.addProperty("userId", "10001");
		// Asks the server directly, the way the app asks it, whether the upload arrived.
		String motion = HttpUtil.getInstance().sendPost(app, "homePage/getMotionInformation", who, false);
		// The response is the failure message, so a mismatch shows what the server returned.
		assertTrue(motion, motion.contains("\"steps\":\"10\""));
		List<Sport> rows = MyApplication.getDaoSession(app).getSportDao().loadAll();
		assertEquals(1, rows.size());
		assertEquals(10, rows.get(0).getTotalStep());
		// Saving the steps puts the static counter back to 0.
		assertEquals(0, StepDetector.CURRENT_STEP);

		ActivityController<MainActivity> again = home(); // the saved count is today's base
		AppTestSupport.waitFor(() -> "10".equals(text(header(again.get()), R.id.today_steps)));
	}

	@Test
	public void stepsOfAnEarlierDayAreNotCountedTodayAndTheRowMovesToToday() throws Exception {
		SportDao dao = MyApplication.getDaoSession(app).getSportDao();
		// Seeds a row stamped one day (86,400,000 ms) earlier with 3,000 steps. Today's count must
		// still start from 0.
		dao.insert(new Sport(null, 3000, 70, 50, new Date(System.currentTimeMillis() - 86400000L)));
		ActivityController<MainActivity> home = home();
		ServiceController<StepService> service = stepService();
		walk();
		AppTestSupport.waitFor(() -> "10".equals(text(header(home.get()), R.id.today_steps)));

		leave(home, service);
		Sport row = dao.loadAll().get(0);
		// The single row is reused: its total becomes today's 10 and its date moves to today.
		assertEquals(10, row.getTotalStep());
		assertTrue(com.fenveto.util.Util.isSameDate(row.getCreateDate(), new Date()));
	}

	@Test
	public void footerOpensEachTabAndBackTwiceWithinTwoSecondsExits() throws Exception {
		MainActivity main = home().get();
		// Each footer item is paired with the screen it opens. Home's own item comes last: it
		// opens home only because another item is selected at that point.
		Class<?>[] tabs = {VenueActivity.class, PlusActivity.class, MallActivity.class, MyActivity.class, MainActivity.class};
		int[] ids = {R.id.bottom_item2, R.id.bottom_item3, R.id.bottom_item4, R.id.bottom_item5, R.id.bottom_item1};
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(tabs[i].getName(), next.getComponent().getClassName());
			// Each click marks its own item as selected.
			assertTrue(main.findViewById(ids[i]).isSelected());
		}
		// Clicking the item that is already selected starts nothing.
		main.findViewById(R.id.bottom_item1).performClick(); // the current tab: nothing happens
		assertNull(shadowOf(main).getNextStartedActivity());

		back(main);
		// The first back press only shows the exit toast.
		assertEquals(app.getString(R.string.exit), AppTestSupport.lastToast());
		// This advances 2.1 s of looper time, just past the two-second window, so the next press
		// counts as a first press again.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		back(main); // too late: asks again
		assertFalse(main.isFinishing());
		// A second press inside the window finishes home.
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aNewerVersionStoredAtStartIsOfferedOnHomeWithLaterOnlyWhenNotForced() throws Exception {
		// Launching stores the newer version found at start. Skip then opens home, which offers
		// that version.
		AppTestSupport.launch().findViewById(R.id.skip).performClick();
		MainActivity main = home().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.ver_upgrade_title) + "1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("新版本：场馆搜索更快，健康计划可以修改", shadowOf(dialog).getMessage().toString());
		// The negative button is the option to upgrade later, shown when the upgrade is not
		// forced.
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// Accepting queues exactly one download request with the download manager.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());

		// Built directly with "1", the dialog is the forced kind and hides the later button.
		new UpgradeDlg(main, "1").showUpgradeTS("http://127.0.0.1/download/member-1.1.apk");
		AlertDialog forced = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}
}
