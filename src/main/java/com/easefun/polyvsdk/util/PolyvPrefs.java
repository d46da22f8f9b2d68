/*
 * Wraps two private SharedPreferences files. "video" holds the chosen bitrate as the int from
 * PolyvBitRate.getNum. "global_version" holds the flag the m3u8 path fix sets when finished.
 * Writes use apply, which updates the in-memory value at once and writes to disk in the
 * background.
 */
package com.easefun.polyvsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.easefun.polyvsdk.PolyvBitRate;

public class PolyvPrefs {
   private static final String globalVersionPrefsName = "global_version";
   /**
    * A different key string reads as false, which would make the path fix run again.
    */
   private static final String downloadReformKey="global_version_download_reform_3";

   private static final String videoPrefsName = "video";
   private static final String bitrateKey = "video_bitrate";

    public static void saveBitRate(Context context, PolyvBitRate bitRate) {
        SharedPreferences preferences = context.getSharedPreferences(videoPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(bitrateKey, bitRate.getNum());
        editor.apply();
    }

    public static PolyvBitRate getBitRate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(videoPrefsName, Context.MODE_PRIVATE);
        // -1 is passed on when no bitrate was ever saved.
        int bitrateNum = preferences.getInt(bitrateKey, -1);
        return PolyvBitRate.getBitRate(bitrateNum, null);
    }

    public static void setDownloadReformed (Context context){
        SharedPreferences preferences = context.getSharedPreferences(globalVersionPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(downloadReformKey, true);
        editor.apply();
    }

    public static boolean isDownloadReformed (Context context){
        SharedPreferences preferences = context.getSharedPreferences(globalVersionPrefsName, Context.MODE_PRIVATE);
        // Defaults to false, so on a fresh install the fix is scheduled.
        return preferences.getBoolean(downloadReformKey, false);
    }
}
