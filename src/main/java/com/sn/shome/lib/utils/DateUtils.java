/*
 * Classifies message timestamps against the current time for chat display. A timestamp from today
 * gets a "today" label plus the time, one from yesterday gets a "yesterday" label, and older ones
 * get a month-day pattern or a full date. The labels and month-day pattern come from app string
 * resources and stay empty until init runs, so init must be called before formatChatTime.
 */
package com.sn.shome.lib.utils;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.ui.VhomeApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	private static String monthDayPattern = "";
	public static String olderDatePattern = ""; 
	private static String yesterdayLabel = "";
	private static String todayLabel = "";

	public static VhomeApplication app;
	
	/**
	 * Returns 4 when the years differ and 3 when the months differ. Otherwise it subtracts date2's
	 * day of month from date1's: zero or negative gives 0, exactly one gives 1, more gives 2.
	 * Example: the 15th against the 14th gives 1, but March 1 against February 28 gives 3.
	 */
	public static int compareDays(long date1, long date2) {
		Date dt1 = new Date(date1);
		Date dt2 = new Date(date2);
		if (dt1.getYear() != dt2.getYear()) return 4;
		if (dt1.getMonth() != dt2.getMonth()) return 3;
		
		int offset = dt1.getDate() - dt2.getDate();
		if (offset < 1) return 0;
		if (offset == 1) return 1;
		return 2;
	}

	public static String formatChatTime(long date) {
		String dateString = "";
		// A zero timestamp yields an empty string.
		if (date == 0) return dateString;
		
		SimpleDateFormat timeFormat = null;
		int compareResult = compareDays(System.currentTimeMillis(), date);
		switch (compareResult) {
			case 0: {
				timeFormat = new SimpleDateFormat("HH:mm");
				dateString = todayLabel + " " + timeFormat.format(new Date(date)); 
				break;
			} 
			case 1: {
				timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
				dateString = yesterdayLabel + " " + timeFormat.format(new Date(date));
		        break;
			}
			case 2: 
			case 3: {
				timeFormat = new SimpleDateFormat(olderDatePattern, Locale.CHINA);
				dateString = timeFormat.format(new Date(date));
				break;
			}
	        case 4: {
	        	timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	    		dateString =  timeFormat.format(new Date(date));
	    		break;
	        }
	        default: {
	        	timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	    		dateString =  timeFormat.format(new Date(date));
	    		break;
	        }
		}
		
		return dateString;
	}
	public static String formatWithPattern(long date, String pattern) {
		return (new SimpleDateFormat(pattern)).format(new Date(date));
	}
	
	public static void init(VhomeApplication app) {
		DateUtils.app = app;
		monthDayPattern = DateUtils.app.getString(Resources2.Strings.month_and_day);
		olderDatePattern = monthDayPattern + " HH:mm";
		yesterdayLabel = DateUtils.app.getString(Resources2.Strings.yesterday);
		todayLabel = DateUtils.app.getString(Resources2.Strings.today);
	}
	
	public static boolean isNightTime() {
		Calendar cal = Calendar.getInstance();
		int hour = Integer.parseInt(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
		// True from 22:00 through 07:59 local time: hour 7 gives true, hour 8 false.
		return (hour >= 22 || hour < 8);
	}
}
