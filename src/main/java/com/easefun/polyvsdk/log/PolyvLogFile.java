package com.easefun.polyvsdk.log;

import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Writes what went wrong to a log file in the SDK's cache directory (log/), one file per day, so
 * that it can be sent on with a report.
 */
public class PolyvLogFile {
    private static final String TAG = PolyvLogFile.class.getSimpleName();

    public static void extractLogcat2File(String what, String detail, List<String> messages) {
        extractLogcat2File(what, detail, messages, null);
    }

    /** Appends a dated entry of what and detail, then each line of both lists (either may be null). */
    public static synchronized void extractLogcat2File(String what, String detail, List<String> messages,
                                                       List<String> clues) {
        File cacheDir = PolyvSDKClient.getInstance().getCacheDir();
        if (cacheDir == null) {
            return;
        }
        File logDir = new File(cacheDir, "log");
        if (!logDir.isDirectory() && !logDir.mkdirs()) {
            return;
        }
        Date now = new Date();
        File file = new File(logDir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            out.println(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + what + " " + detail);
            for (List<String> lines : new List[]{messages, clues}) {
                if (lines != null) {
                    for (String line : lines) {
                        out.println("    " + line);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
        }
    }
}
