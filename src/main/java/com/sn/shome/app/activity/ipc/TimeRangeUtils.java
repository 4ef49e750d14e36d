/*
 * Validates and converts hour ranges written either as "H:00-H:00" or "H-H", with hours from 0 to
 * 24 in one or two digits.
 */
package com.sn.shome.app.activity.ipc;

public class TimeRangeUtils
{
	public static String join(String from, String to) {
		return from + "-" + to;
	}

	public static boolean isHourRange(String time){
    	return null != time && time.matches("([0-9]|[0-1][0-9]|2[0-4]):00-([0-9]|[0-1][0-9]|2[0-4]):00");
    }
	
	public static boolean isHourSpan(String time){
    	return null != time && time.matches("([0-9]|[0-1][0-9]|2[0-4])-([0-9]|[0-1][0-9]|2[0-4])");
    }
	
	public static String normalize(String time){
		if(null == time) return null;
		// Spans pass through unchanged; full ranges are rebuilt through parseHours, so
		// "09:00-17:00" becomes "9-17" without leading zeros. Anything else returns null.
		if(isHourSpan(time)) return time;
		if(isHourRange(time)) {
			int[] hours = parseHours(time);
			if(null != hours && hours.length == 2){
				return hours[0] + "-" + hours[1];
			}
		}
		return null;
	}

	public static int[] parseHours(String hrRange){
		//12:00-13:00,12-13
		try{
			// "12:00-13:00" and "12-13" both give [12, 13]; input that matches neither pattern
			// returns null.
			if(isHourRange(hrRange)){
				String[] hrs = hrRange.split("-");
				int[] res = new int[2];
				if(hrs.length == 2){
					if(hrs[0] != null)
						res[0]=Integer.valueOf(hrs[0].split(":")[0]);
					if(hrs[1] != null)
						res[1]=Integer.valueOf(hrs[1].split(":")[0]);
					return res;
				}
			} else if(isHourSpan(hrRange)){
				String[] hrs = hrRange.split("-");
				int[] res = new int[2];
				if(hrs.length == 2){
					if(hrs[0] != null)
						res[0]=Integer.valueOf(hrs[0]);
					if(hrs[1] != null)
						res[1]=Integer.valueOf(hrs[1]);
					return res;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
}
