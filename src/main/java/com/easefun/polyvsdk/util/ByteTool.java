/*
 * Formats the byte count stored by setByte as megabytes with at most two decimals. For example,
 * 1572864 bytes gives "1.5". The count is a single static value shared by all callers.
 */
package com.easefun.polyvsdk.util;

import java.text.DecimalFormat;

public class ByteTool {
	private final static double mbLevel= 1024*1024;
	private static long bytes;
	
	public static void setByte(long myBytes) {
		bytes= myBytes;
	}
	
	public static String getMB() {
		DecimalFormat df= new DecimalFormat("#.##");
		return df.format(bytes / mbLevel);
	}
}
