package com.easefun.polyvsdk.sub.auxilliary;

import android.content.Context;

import java.io.File;

/**
 * SD卡路径
 */
public class SDCardUtil {
	
	/**
	 * Makes the folder name under the app's folder on the SD card, or under its internal files
	 * folder while no SD card is mounted, and returns its path.
	 */
	public static String createPath(Context context, String name) {
		final File root = context.getExternalFilesDir(null);
		final File dir = new File(root != null ? root : context.getFilesDir(), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
