/*
 * Collects device facts from Build, the window manager and the telephony service: maker, model,
 * screen size and density, IMEI and SIM serial. It returns them either as a flat key:value string
 * or as a JSON object that also carries the app version. Both telephony reads need the phone-state
 * permission.
 */
package com.fenveto.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.JsonObject;

public final class DeviceUtil {

	/**
	 * Builds manufacturer:X;model:Y;resolution:W_H_D;imei:I;sn:S. For example, a 1080 by 1920
	 * screen at density 3.0 gives resolution:1080_1920_3.0; string concatenation turns a missing
	 * IMEI or serial into the text null.
	 */
	public static String getDeviceId(Context context) {
		String manufacturer = android.os.Build.MANUFACTURER;
		manufacturer = "manufacturer:" + manufacturer + ";";
		String model = android.os.Build.MODEL;
		model = "model:" + model + ";";
		DisplayMetrics dm = getDisplayMetrics(context);
		String resolution = "resolution:" + dm.widthPixels + "_" + dm.heightPixels + "_"
				+ dm.density + ";";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		imei = "imei:" + imei + ";";
		String sn = tm.getSimSerialNumber();
		sn = "sn:" + sn;

		return manufacturer + model + resolution + imei + sn;
	}

	/**
	 * Returns fresh metrics for the default display, in pixels for the current orientation.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return dm;
	}

	/**
	 * Does the same lookup as getDisplayMetrics but returns only the pixel width.
	 */
	public static int getWidth(Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Produces the same facts as getDeviceId, but as JSON fields with numeric width, height and
	 * density, plus the app's versionName.
	 */
	public static String getDeviceInfo(Context context) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		JsonObject obj = new JsonObject();
		// If the package lookup failed, "0.1" is used instead, so "ver" is always present.
		if (info != null)
			obj.addProperty("ver", info.versionName);
		else
			obj.addProperty("ver", "0.1");
		// type is always 1 in this code.
		obj.addProperty("type", 1);
		String manufacturer = android.os.Build.MANUFACTURER;
		obj.addProperty("manufacturer", manufacturer);
		String model = android.os.Build.MODEL;
		obj.addProperty("model", model);
		DisplayMetrics dm = getDisplayMetrics(context);
		obj.addProperty("width", dm.widthPixels);
		obj.addProperty("height", dm.heightPixels);
		obj.addProperty("density", dm.density);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		obj.addProperty("imei", imei);
		String sn = tm.getSimSerialNumber();
		obj.addProperty("sn", sn);

		return obj.toString();
	}
}
