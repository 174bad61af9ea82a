/*
 * Converts a Gregorian date to its lunar day label. It counts whole days since a fixed lunar new
 * year, then walks the packed per-year table. It first subtracts whole lunar years, then months in
 * order, with any leap month placed right after the regular month of the same number. Each private
 * helper reads one bit field of a year's entry, and yearDays sums them. Nothing is cached, so
 * every call walks the years again from 1900.
 */
package com.fenveto.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Chinese lunar calendar for 1900-2100, as the coach calendar shows it under each day.
 */
public class LunarCalendar {
	/**
	 * One entry per lunar year from 1900: bits 0-3 the leap month (0 = none), bits 4-15 the months
	 * 12..1 (bit 15 = month 1; set = 30 days, else 29), bit 16 set when the leap month has 30 days.
	 */
	private static final int[] LUNAR_INFO = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
		0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
		0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
		0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
		0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
		0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
		0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
		0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
		0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
		0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
		0x0d520
	};
	/** 1900-01-31, lunar 1900 正月初一, in days since 1970-01-01. */
	private static final long BASE_DAY = -25537;
	private static final String[] MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
			"九月", "十月", "冬月", "腊月"};
	private static final String[] NUMBERS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
	private static final String[] TENS = {"初", "十", "廿"};

	private static int leapMonth(int year) {
		// These are the low four bits; a value of 4, for example, means a leap month follows month
		// 4, and 0 makes the check in getLunarDate never match.
		return LUNAR_INFO[year - 1900] & 0xf;
	}

	private static int leapDays(int year) {
		return (LUNAR_INFO[year - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int year, int month) {
		// Month 1 tests bit 15 (0x8000), and month 12 tests 0x8000 >> 11 = 0x10, which is bit 4.
		return (LUNAR_INFO[year - 1900] & (0x8000 >> (month - 1))) != 0 ? 30 : 29;
	}

	private static int yearDays(int year) {
		// Only a year with a leap month has 13 months, so the leap month's length is added only
		// then.
		int sum = leapMonth(year) == 0 ? 0 : leapDays(year);
		for (int m = 1; m <= 12; m++) {
			sum += monthDays(year, m);
		}
		return sum;
	}

	private static String dayName(int day) {
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		// For day 23, (23 - 1) / 10 = 2 picks 廿 and 22 % 10 = 2 picks 三, giving 廿三. Days 20 and 30
		// are handled above because this formula would give 十十 and 廿十.
		return TENS[(day - 1) / 10] + NUMBERS[(day - 1) % 10];
	}

	/**
	 * The lunar day of a Gregorian date (month 1-12): "初二", "十五", "廿三", and on the first day of a
	 * lunar month its name ("正月", "闰四月").
	 * Outside 1900-01-31..2100 it gives "".
	 */
	public String getLunarDate(int year, int month, int day, boolean full) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// clear() zeroes the time fields, so the moment is midnight GMT. The millis are then an
		// exact multiple of a day, and the division gives the right day number even for dates
		// before 1970.
		cal.clear();
		cal.set(year, month - 1, day);
		long offset = cal.getTimeInMillis() / 86400000L - BASE_DAY;
		// Dates before the base day are out of range.
		if (offset < 0) {
			return "";
		}
		int y = 1900;
		// This subtracts whole lunar years. The y <= 2100 bound keeps year - 1900 inside the
		// table.
		while (y <= 2100 && offset >= yearDays(y)) {
			offset -= yearDays(y);
			y++;
		}
		if (y > 2100) {
			return "";
		}
		int leap = leapMonth(y);
		int m = 1;
		boolean isLeap = false;
		// When m is the leap month, regular month m is followed by its leap copy (isLeap true),
		// and only then by m + 1.
		while (offset >= (isLeap ? leapDays(y) : monthDays(y, m))) {
			offset -= isLeap ? leapDays(y) : monthDays(y, m);
			if (!isLeap && m == leap) {
				isLeap = true;
			} else {
				isLeap = false;
				m++;
			}
		}
		// offset now counts days into the found month, so 0 is day 1. At the base day itself,
		// offset 0 gives year 1900, month 1, day 1, which is named 正月.
		int d = (int) offset + 1;
		return d == 1 ? (isLeap ? "闰" : "") + MONTHS[m - 1] : dayName(d);
	}
}
