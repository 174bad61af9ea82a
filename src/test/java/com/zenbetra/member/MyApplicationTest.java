package com.zenbetra.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	private static Location fix(String provider, double lat, double lng, long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(time);
		return location;
	}

	@Test
	public void oneSessionFirstStartOnceAndTheNewestLocationFix() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertSame(MyApplication.getInstance(), app);
		assertSame(MyApplication.getDaoSession(app), MyApplication.getDaoSession(app.getApplicationContext()));
		assertTrue(app.isFirstStart());
		assertFalse(app.isFirstStart());

		assertEquals(0, app.getLatitude(), 0);
		assertEquals("", app.getAddr());
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 31.1, 121.1, 1000));
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 31.2, 121.4, 2000));
		assertEquals(31.2, app.getLatitude(), 1e-9);
		assertEquals(121.4, app.getLongitude(), 1e-9);
	}
}
