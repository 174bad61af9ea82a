package com.fenveto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonCacheTest {

	@Test
	public void keepsTheFirstValueStoredForAKeyAndIgnoresEmptyOnes() {
		JsonCache cache = JsonCache.getInstance(RuntimeEnvironment.getApplication());
		cache.clearCache();
		cache.addJsonToCache("home", "{\"a\":1}");
		cache.addJsonToCache("home", "{\"a\":2}");
		cache.addJsonToCache("empty", "");
		assertEquals("{\"a\":1}", cache.getJsonFromCache("home"));
		assertNull(cache.getJsonFromCache("empty"));
	}
}
