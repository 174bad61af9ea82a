package com.fenveto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class DateUtilTest {

	private static Date daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 5);
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c.getTime();
	}

	@Test
	public void labelsTodayYesterdayTheDayBeforeAndOlderDates() throws Exception {
		assertEquals("09:05", DateUtil.getDateStr(daysAgo(0)));
		assertEquals("昨天 09:05", DateUtil.getDateStr(daysAgo(1)));
		assertEquals("前天 09:05", DateUtil.getDateStr(daysAgo(2)));
		Date old = daysAgo(3);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(old), DateUtil.getDateStr(old));
		assertEquals("", DateUtil.getDateStr(null));
	}

	@Test
	public void sameDayIgnoresTheTime() throws Exception {
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.MARCH, 1, 0, 1);
		Date early = c.getTime();
		c.set(Calendar.HOUR_OF_DAY, 23);
		assertTrue(DateUtil.isSameDay(early, c.getTime()));
		c.add(Calendar.HOUR_OF_DAY, 1);
		assertFalse(DateUtil.isSameDay(early, c.getTime()));
	}
}
