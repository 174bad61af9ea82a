package com.fenveto.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private static SimpleDateFormat df1 = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
	private static SimpleDateFormat df2 = new SimpleDateFormat("HH:mm", Locale.CHINA);
	private static final long ONE_DAY_HOUR = 24 * 3600 * 1000; // 毫秒
	
	public static String getDateStr(Date date) throws ParseException {
		String dateStr;
		if (date == null) {
			dateStr = "";
		} else {
			long today = df1.parse(df1.format(new Date())).getTime();
			long curTime = df1.parse(df1.format(date)).getTime();

			int no = (int) ((today - curTime) / ONE_DAY_HOUR);
			switch (no) {
			case 0:
				dateStr = df2.format(date);
				break;
			case 1:
				dateStr = "昨天 " + df2.format(date);
				break;
			case 2:
				dateStr = "前天 " + df2.format(date);
				break;
			default:
				dateStr = df.format(date);
				break;
			}
		}
		return dateStr;
	}

	public static boolean isSameDay(Date day1, Date day2) throws ParseException {
		String temp1 = df1.format(day1);
		String temp2 = df1.format(day2);
		return temp1.equals(temp2);
	}
}
