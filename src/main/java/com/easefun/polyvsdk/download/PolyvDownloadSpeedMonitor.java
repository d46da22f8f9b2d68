/*
 * Measures download throughput by counting bytes and reporting, once per interval on the main
 * thread, how many bytes arrived since the previous report. Download code feeds counts through
 * addBytes, which may run on any thread. A Timer thread wakes every intervalMillis and posts a
 * runnable to the main looper. That runnable takes the delta from the shared counters under lock
 * and passes it to the speed listener. start resets everything through stop.
 */
package com.easefun.polyvsdk.download;

import android.os.Handler;
import android.os.Looper;

import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;

import java.util.Timer;
import java.util.TimerTask;

public class PolyvDownloadSpeedMonitor {

    /**
     * Guards downloadedBytes and lastBytes, which are shared by the download thread, the main
     * thread and stop.
     */
    private final Object lock = new Object();

    private int downloadedBytes = 0;
    private int lastBytes = 0;

    private Timer timer = null;
    private SpeedTask speedTask = null;
    private IPolyvDownloaderSpeedListener speedListener = null;
    /**
     * Read only in start, so a change takes effect on the next start.
     */
    private int intervalMillis = 2000;

    private Handler handler = new Handler(Looper.getMainLooper());

    public void setSpeedListener(IPolyvDownloaderSpeedListener listener) {
        speedListener = listener;
    }

    public void setIntervalMillis(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public int getIntervalMillis() {
        return intervalMillis;
    }

    public synchronized void start() {
        // Cancels any running timer and zeroes both counters, so calling start twice never leaves
        // two timers reporting.
        stop();
        speedTask = new SpeedTask();
        timer = new Timer();
        // An initial delay of 0 makes the first report come at once, normally with a delta of 0.
        timer.schedule(speedTask, 0, intervalMillis);
    }

    public synchronized void stop() {
        if (speedTask != null) {
            speedTask.cancel();
            speedTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        synchronized (lock) {
            downloadedBytes = 0;
            lastBytes = 0;
        }
    }

    public void addBytes(int bytes) {
        synchronized (lock) {
            downloadedBytes += bytes;
        }
    }

    // 返回自上次调用以来新增的字节数
    private int takeBytesSinceLast() {
        synchronized (lock) {
            int ret = downloadedBytes - lastBytes;
            // A negative difference is reported as 0. Example: downloadedBytes 5000 and lastBytes
            // 3000 give 2000, and lastBytes becomes 5000.
            ret = ret < 0 ? 0 : ret;
            lastBytes = downloadedBytes;
            return ret;
        }
    }

    private class SpeedTask extends TimerTask {
        @Override
        public void run() {
            if (speedListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (speedListener != null) {
                            // The delta is taken when the posted runnable runs, not when the timer
                            // fired, so it covers the time between two main-thread runs.
                            speedListener.onSpeed(takeBytesSinceLast());
                        }
                    }
                });
            }
        }
    }
}
