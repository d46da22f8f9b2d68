/*
 * Formats second counts as HH:MM:SS through static fields shared by all callers. setTime stores
 * the seconds. getMinute subtracts the hour left by getHour, and getSecond also subtracts the
 * minute left by getMinute, so the getters must run in that order, as getHMS does. generateTime is
 * separate: it takes milliseconds and uses no shared state.
 */
package com.easefun.polyvsdk.util;

import java.util.Locale;

public class TimeTool {
	private final static int hourLevel= 60*60;
	private final static int minuteLevel= 60;
	private final static int secondLevel= 1;
	private static long time;
	private static long hour;
	private static long minute;
	private static long second;
	
	public static void setTime(long myTime) {
		time= myTime;
	}
	
	/**
	 * The empty string gives 0. Fractions are truncated, so "75.9" becomes 75. Null throws
	 * NullPointerException, and non-numeric text throws NumberFormatException.
	 */
	public static void setTime(String myTime) {
		if (myTime.equals("")) {
			time= 0;
		}
		else {
			time= (long)Double.parseDouble(myTime);
		}
	}
	
	public static String getHMS() {
		return getHour()+":"+getMinute()+":"+getSecond();
	}
	
	public static String getHour() {
		hour= time / hourLevel;
		// Values below 10 are zero-padded. For 3725 seconds, getHMS yields hour "01", minute
		// (3725-3600)/60 = "02" and second "05".
		return hour > 9 ? String.valueOf(hour) : "0" + String.valueOf(hour);
	}
	
	public static String getMinute() {
		minute= (time - hour * hourLevel) / minuteLevel;
		return minute > 9 ? String.valueOf(minute) : "0" + String.valueOf(minute);
	}
	
	public static String getSecond() {
		second= (time - hour * hourLevel - minute * minuteLevel) / secondLevel;
		return second > 9 ? String.valueOf(second) : "0" + String.valueOf(second);
	}
	/**
	 * 将毫秒数转换成为播放的进度时间，返回的时间形式为“01:03:44”，不足一小时时为“00:02:45”。
	 *
	 * @param time  要转换的毫秒数
	 * @return 播放的进度时间，形式为“时:分:秒”。
	 */
	public static String generateTime(long time) {
		int totalSeconds= (int)(time / 1000);
		int seconds= totalSeconds % 60;
		int minutes= (totalSeconds / 60) % 60;
		int hours= totalSeconds / 3600;
		// Both branches produce the same pattern, so zero hours prints "00". For example, 225000
		// ms gives 225 s, which is "00:03:45".
		return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds) : String.format(Locale.US, "%02d:%02d:%02d", 0, minutes, seconds);
	}
}
