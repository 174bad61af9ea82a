/*
 * Shared helpers for the job tests. startServer and stopServer share one static server reference,
 * so tests pair them in Before and After. launch, next and login build screens and data the way
 * the app itself would. waitFor and waitForTasks pump Robolectric's main looper while AsyncTasks
 * run on real threads, so results the tasks post back to the main thread reach the views before a
 * test reads them.
 */
package com.zenbetra.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.server.ReplacementServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Helpers for the job tests: the replacement server, the launcher, the main looper, the user, toasts. */
public final class AppTestSupport {
	/**
	 * Set by startServer and cleared by stopServer. It is the only server these helpers know of.
	 */
	private static ReplacementServer server;

	private AppTestSupport() {
	}

	/**
	 * Starts the replacement server on a free port and points the app at it (property zenbetra.server). Also drops
	 * LocalBroadcastManager's static instance, which Robolectric does not reset, so no screen of an earlier test still
	 * receives the app's broadcasts.
	 */
	public static ReplacementServer startServer() throws IOException {
		// This must run before anything in the test asks LocalBroadcastManager for its instance.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// Port 0 lets the system choose a free port, which getPort then reads back.
		server = ReplacementServer.start(0);
		System.setProperty("zenbetra.server", "http://127.0.0.1:" + server.getPort() + "/webapp/");
		return server;
	}

	/** Stops the server that startServer started; the setting still points at this machine, where nothing answers now. */
	public static void stopServer() {
		// The null check makes a second stop, or a stop without a start, do nothing.
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Starts the launcher activity as Android does (the manifest's MAIN/LAUNCHER intent) and waits for its start-up tasks. */
	public static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The package manager finds whichever activity the manifest marks as launcher, so no
		// screen is named here.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if that class is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, resume and visible, so the views exist before the tasks are
		// awaited.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		waitForTasks();
		return activity;
	}

	/** Runs the main looper (100 ms of its clock a round, delayed messages too) until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is measured in wall-clock time, while the looper's clock moves 100 ms per
		// round on its own.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round runs the messages due within the next 100 ms of looper time, so
			// postDelayed work fires once enough rounds have passed.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			// The short real sleep gives background threads time to progress between rounds.
			Thread.sleep(20);
		}
	}

	/**
	 * Waits until no AsyncTask runs or waits (AsyncTask's serial executor and its pool, idle three rounds in a row, since a
	 * task handed on to a pool thread is not counted at once) and delivers their results (a test ending sooner leaves
	 * DataSyncUtil busy).
	 */
	public static void waitForTasks() throws InterruptedException {
		// mActive is the task that the serial executor is handing on to the pool, and mTasks is
		// the queue behind it.
		final Object serial = ReflectionHelpers.getStaticField(AsyncTask.class, "sDefaultExecutor");
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A one-element array, so the lambda can count consecutive idle checks.
		final int[] quiet = {0};
		waitFor(() -> {
			boolean idle;
			// Locking on the executor matches its synchronized methods, so both fields are read in
			// one consistent state.
			synchronized (serial) {
				idle = ReflectionHelpers.getField(serial, "mActive") == null
						&& ((Collection<?>) ReflectionHelpers.getField(serial, "mTasks")).isEmpty();
			}
			idle = idle && pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			// Needs three idle checks in a row. A busy check sets the count to 0, and (0 > 0)
			// makes the lambda return false.
			return idle ? ++quiet[0] >= 3 : (quiet[0] = 0) > 0;
		});
		// A final run of the looper delivers whatever the last task posted after the looper last
		// ran.
		ShadowLooper.idleMainLooper();
	}

	/** Stores the seeded user 13800138000 (userId 10001) as the login screen does: the one row of the User table. */
	public static User login() {
		UserDao dao = MyApplication.getDaoSession(RuntimeEnvironment.getApplication()).getUserDao();
		// Deleting all rows first leaves the inserted user as the only row, whatever earlier tests
		// stored.
		dao.deleteAll();
		User user = new User(null, "10001", "13800138000", "小悦", "", "true");
		dao.insert(user);
		return user;
	}

	/** The text of the TextView with this id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with this id on the screen. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Checks that the next screen that from started is cls, and starts it with that intent. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the recorded intent. If from started nothing, the next
		// line throws NullPointerException.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The text of the latest toast (Util.showTips), or null. */
	public static String lastToast() {
		CharSequence text = ShadowToast.getTextOfLatestToast();
		// Returns null when no toast has been shown.
		return text == null ? null : text.toString();
	}
}
