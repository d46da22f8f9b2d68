/*
 * Queues the one-time m3u8 path fix on a single background thread after quick checks. The queued
 * task repeats those checks under fixLock.
 */
package com.easefun.polyvsdk.util;

import android.content.Context;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * M3U8文件路径修复调度器
 */
public class PathFixScheduler {

    /**
     * Package-private so M3u8PathFixTask can lock on the same object.
     */
    static final Object fixLock = new Object();

    //注意为了避免调用太频繁可能会串，避免并行通过单线程加锁来避免
    private static final ExecutorService fixExecutor = Executors.newSingleThreadExecutor();

    public static void schedulePathFix(Context context) {
        //context无效或没有下载目录时跳过
        if (context == null || PolyvSDKClient.getInstance().getDownloadDir() == null) return;

        //只修复一次
        if (PolyvPrefs.isDownloadReformed(context)) return;

        // Several tasks can be queued before the flag is set. Later ones return on the flag check
        // inside the task.
        fixExecutor.execute(new M3u8PathFixTask(context));
    }
}
