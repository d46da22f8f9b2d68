package com.easefun.polyvsdk.log;

import android.util.Log;

import java.util.List;

/**
 * Logs a list of exception texts and keeps them in the log file.
 */
public class ErrorLogger {
    private static final String TAG = ErrorLogger.class.getSimpleName();

    public static void logError(String pid, String vid, List<String> exceptions) {
        for (String exception : exceptions) {
            Log.e(TAG, pid + " " + vid + " " + exception);
        }
        PolyvLogFile.extractLogcat2File(pid, vid, exceptions);
    }
}
