/*
 * Builds a GET URL for one error report from the playback or download id, the user id, the error
 * type, the request details and any number of messages, all URL-encoded. It then sends the report
 * on one shared worker thread, so the caller never waits on the network. logError sends the same
 * report and then passes the details to PolyvLogFile. getQOSAnalyticsParam gives the value callers
 * pass as param.
 */
package com.easefun.polyvsdk;

import android.os.Build;
import android.util.Log;

import com.easefun.polyvsdk.log.PolyvLogFile;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Quality-of-service reports: each error is sent to the statistics server on a worker thread,
 * never on the caller's.
 */
public class PolyvQOSAnalytics {
    private static final String TAG = PolyvQOSAnalytics.class.getSimpleName();

    private static final String QOS_URL = "http://stats.vod-service.example/qos";

    /**
     * One thread serves every report, so reports go out one at a time in the order error queued
     * them, and a slow server delays later reports instead of starting more threads.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** The SDK, system and device that a report comes from. */
    public static String getQOSAnalyticsParam() {
        // For an SDK string S on Android 9 on model M this gives "S;Android 9;M".
        return PolyvSDKClient.POLYV_ANDROID_SDK + ";Android " + Build.VERSION.RELEASE + ";" + Build.MODEL;
    }

    public static void error(String pid, String vid, String errorType, String domain, String ip, String uri,
                             String response, String param, String... errorMessages) {
        StringBuilder sb = new StringBuilder(QOS_URL);
        // Every value goes through encode, so a null becomes an empty parameter such as "&ip="
        // rather than the text "null", and an & or = inside a value cannot split the query.
        sb.append("?pid=").append(encode(pid)).append("&uid=").append(encode(PolyvSDKClient.getInstance().getUserId()))
                .append("&vid=").append(encode(vid)).append("&error=").append(encode(errorType))
                .append("&domain=").append(encode(domain)).append("&ip=").append(encode(ip))
                .append("&uri=").append(encode(uri)).append("&response=").append(encode(response))
                .append("&param=").append(encode(param));
        // Each message gets its own msg parameter, in order; with no messages passed the array is
        // empty and no msg appears.
        for (String message : errorMessages) {
            sb.append("&msg=").append(encode(message));
        }
        final String url = sb.toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the response code is read, and getResponseCode is what sends the
                    // request; the body is never read.
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    Log.d(TAG, url + " responseCode = " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    // Any failure, such as a timeout or an unreachable host, is only logged; the
                    // report is dropped and the caller never hears of it.
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
        });
    }

    /** Sends the error like {@link #error} and writes it to the log file. */
    public static void logError(String pid, String vid, String errorType, String domain, String ip, String uri,
                                String response, String param, String... errorMessages) {
        // The report is only queued here, so it does not hold up the log file step below.
        error(pid, vid, errorType, domain, ip, uri, response, param, errorMessages);
        PolyvLogFile.extractLogcat2File(pid, vid, Arrays.asList(errorType, uri), Arrays.asList(errorMessages));
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the empty-string branch is
            // not expected to run.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
