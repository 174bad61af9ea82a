/*
 * Holds small stateless helpers that screens share for fragments, toasts, pixel sizes, date checks
 * and fixed-decimal number text. Toasts always go through the application context and run on the
 * main looper, whichever thread calls.
 */
package com.fenveto.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.Date;
import java.util.Locale;

public class Util {

	/**
	 * After a re-creation the fragment manager has restored a pager's fragments, and the pager shows
	 * those (tag "android:switcher:<pager id>:<index>"), so they are the ones to fill.
	 */
	public static Fragment restoredFragment(FragmentActivity activity, int pagerId, int index, Fragment fragment) {
		// When no fragment carries that tag, as on a first start, the fresh fragment passed in is
		// returned.
		Fragment old = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + index);
		return old != null ? old : fragment;
	}

	/**
	 * Shows a short toast. Callers on a background thread (e.g. a login callback) are posted to the
	 * main looper.
	 */
	public static void showTips(Context context, final String msg) {
		// The application context outlives the caller, so a toast posted for later holds no
		// finished activity.
		final Context app = context.getApplicationContext();
		// On the main thread the toast shows at once; any other thread posts it, because a toast
		// must be made on a looper thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void showTips(Context context, int resId) {
		// The string is resolved with the caller's context before delegating.
		showTips(context, context.getString(resId));
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 10 dp gives
		// 15.0, so 15; 3 dp gives 4.5 + 0.5, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** Same calendar day, whatever the time; false when either date is missing. */
	public static boolean isSameDate(Date date1, Date date2) {
		try {
			// Every exception from the comparison becomes false, not only those caused by nulls.
			return DateUtil.isSameDay(date1, date2);
		} catch (Exception e) {
			return false;
		}
	}

	/** Two decimals, e.g. kilometres "1.25" or calories. */
	public static String formatDouble(double d) {
		// Locale.US keeps a dot as the decimal separator, where some device locales would give a
		// comma.
		return String.format(Locale.US, "%.2f", d);
	}

	/** One decimal, e.g. metres "523.4". */
	public static String formatDouble1(double d) {
		return String.format(Locale.US, "%.1f", d);
	}

	/** One decimal, e.g. a money total "128.5". */
	public static String formatFloat1(float f) {
		// Gives the same Locale.US one-decimal form as formatDouble1, for float input.
		return String.format(Locale.US, "%.1f", f);
	}
}
