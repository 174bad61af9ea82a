/*
 * The process-wide singleton: onCreate records the instance and sets up the image loader before
 * any activity runs. It lazily opens the greenDAO session that every database caller shares. It
 * also carries a small back-press exit state and a one-shot first-start flag. Location questions
 * are answered from the providers' last known fixes, giving 0 or empty text when none is known.
 */
package com.zenbetra.member;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenbetra.member.dao.DaoMaster;
import com.zenbetra.member.dao.DaoSession;

import java.util.List;

/**
 * 应用：本地数据库、版本、退出状态与位置
 */
public class MyApplication extends Application {

	private static final String DB_NAME = "zenbetra-db";

	/**
	 * Set in onCreate, so it is null before that runs.
	 */
	private static MyApplication instance;

	private DaoSession daoSession;
	/** 0 空闲；1 已按一次返回；2 正在退出 */
	private int exiting = 0;
	private boolean firstStart = true;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The image loader must be initialised before anything uses ImageLoader, so this is done
		// first.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * The one session of the process over the one database, opened on first use.
	 */
	public static DaoSession getDaoSession(Context context) {
		// The cast works only because this class is the app's Application.
		MyApplication app = (MyApplication) context.getApplicationContext();
		// Locking on the application makes the null check and the open one step, so two threads
		// cannot open two sessions.
		synchronized (app) {
			if (app.daoSession == null) {
				DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(app, DB_NAME, null);
				// getWritableDatabase opens or creates the file named DB_NAME on the calling
				// thread.
				app.daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
			}
			return app.daoSession;
		}
	}

	public String getAppVer() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// A failed package lookup gives an empty version instead of an error.
			return "";
		}
	}

	/**
	 * True only for the first call after the app's process started.
	 */
	public boolean isFirstStart() {
		boolean first = firstStart;
		firstStart = false;
		return first;
	}

	public int getExiting() {
		return exiting;
	}

	public void setExiting(int exiting) {
		this.exiting = exiting;
	}

	public double getLatitude() {
		Location location = getLocation();
		// With no fix this returns 0, which is also a real coordinate.
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		Location location = getLocation();
		return location == null ? 0 : location.getLongitude();
	}

	public String getAddr() {
		Location location = getLocation();
		if (location != null && Geocoder.isPresent()) {
			try {
				// Asks for one address. The geocoder call is synchronous and may block the caller.
				List<Address> list = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (list != null && list.size() > 0 && list.get(0).getAddressLine(0) != null) {
					return list.get(0).getAddressLine(0);
				}
			} catch (Exception e) {
			}
		}
		// A missing geocoder, a missing fix, an empty result or any exception all end here with
		// empty text.
		return "";
	}

	/** The newest last known fix of the enabled providers, or null. */
	private Location getLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			// Only enabled providers are asked. Their cached fixes are compared by time, so an
			// older fix from one provider loses to a newer one from another.
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		return best;
	}
}
