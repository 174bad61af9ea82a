/*
 * Turns dates into short labels relative to today and compares calendar days. Both work by
 * printing dates with shared static formatters in the default time zone.
 */
package com.fenveto.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
	private static final long ONE_DAY_MILLIS = 24 * 3600 * 1000; // 毫秒
	
	public static String getDateStr(Date date) throws ParseException {
		String dateStr;
		if (date == null) {
			dateStr = "";
		} else {
			// Formatting and then parsing drops the time of day and leaves local midnight of each
			// date, so the difference counts calendar days. For example, a date at 23:50 of the
			// previous day, read at 00:10 today, gives daysAgo 1.
			long today = dayFormat.parse(dayFormat.format(new Date())).getTime();
			long curTime = dayFormat.parse(dayFormat.format(date)).getTime();

			int daysAgo = (int) ((today - curTime) / ONE_DAY_MILLIS);
			// 0 gives HH:mm alone, and 1 and 2 add the yesterday and day-before-yesterday
			// prefixes. Older dates, and dates after today (a negative value), fall through to
			// yyyy-MM-dd.
			switch (daysAgo) {
			case 0:
				dateStr = timeFormat.format(date);
				break;
			case 1:
				dateStr = "昨天 " + timeFormat.format(date);
				break;
			case 2:
				dateStr = "前天 " + timeFormat.format(date);
				break;
			default:
				dateStr = dateFormat.format(date);
				break;
			}
		}
		return dateStr;
	}

	public static boolean isSameDay(Date day1, Date day2) throws ParseException {
		// Two dates are the same day when their printed year, month and day are equal; the time of
		// day is ignored.
		String temp1 = dayFormat.format(day1);
		String temp2 = dayFormat.format(day2);
		return temp1.equals(temp2);
	}
}
