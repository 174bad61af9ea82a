package com.fenveto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpersTest {

	@Test
	public void distanceIsTheGreatCircleInMetres() {
		assertEquals(0, MapUtil.getDistance(39.9087, 116.3975, 39.9087, 116.3975), 0.001);
		// one degree of longitude on the equator
		assertEquals(111195, MapUtil.getDistance(0, 0, 0, 1), 1);
		// Tiananmen to People's Square, Shanghai: about 1067 km
		assertEquals(1067000, MapUtil.getDistance(39.9087, 116.3975, 31.2304, 121.4737), 5000);
	}

	@Test
	public void mobileNumbersAreElevenDigitsFrom13To19() {
		assertTrue(EmailUtil.isMobileNO("13800138000"));
		assertTrue(EmailUtil.isMobileNO("19912345678"));
		assertFalse(EmailUtil.isMobileNO("12800138000"));
		assertFalse(EmailUtil.isMobileNO("1380013800"));
		assertFalse(EmailUtil.isMobileNO("138001380001"));
		assertFalse(EmailUtil.isMobileNO("1380013800a"));
		assertFalse(EmailUtil.isMobileNO(null));
	}

	@Test
	public void lunarDaysShowTheDayAndTheMonthOnItsFirstDay() {
		LunarCalendar cal = new LunarCalendar();
		assertEquals("正月", cal.getLunarDate(2026, 2, 17, false));
		assertEquals("正月初一", cal.getLunarDate(2026, 2, 17, true));
		assertEquals("腊月", cal.getLunarDate(2026, 1, 19, false));
		assertEquals("廿九", cal.getLunarDate(2025, 1, 28, false)); // a 29-day 腊月 ends on 廿九
		assertEquals("初十", cal.getLunarDate(2024, 2, 19, false));
		assertEquals("十五", cal.getLunarDate(2024, 9, 17, false));
		assertEquals("二十", cal.getLunarDate(2024, 9, 22, false));
		assertEquals("廿三", cal.getLunarDate(2024, 9, 25, false));
		// 2023 has a leap second month from March 22
		assertEquals("三十", cal.getLunarDate(2023, 3, 21, false));
		assertEquals("闰二月", cal.getLunarDate(2023, 3, 22, false));
		assertEquals("闰二月初二", cal.getLunarDate(2023, 3, 23, true));
		assertEquals("三月", cal.getLunarDate(2023, 4, 20, false));
		assertEquals("正月", cal.getLunarDate(1900, 1, 31, false));
		assertEquals("", cal.getLunarDate(1900, 1, 30, false));
	}
}
