/*
 * Keeps one shared downloader per key (video id, bitrate and speed) and limits how many of them
 * download at once. getPolyvDownloader builds each downloader on its first request and stores it
 * in the static map. Before storing it, it attaches callbacks that all capture the same key: a
 * start check that admits the key to downloadingList or parks it in waitingList, and stop, success
 * and failure callbacks that release its slot through updateDownloadQueue. Every read or write of
 * the map and both lists is done while holding the class lock, so callers on different threads see
 * one consistent queue.
 */
package com.easefun.polyvsdk;

import android.content.Context;

import com.easefun.polyvsdk.download.listener.internal.Canceller;
import com.easefun.polyvsdk.download.listener.internal.Lifecycle;
import com.easefun.polyvsdk.download.listener.internal.Validator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：下载管理器
 */
public class PolyvDownloaderManager {


    /**
     * Private, so the class is used only through its static members.
     */
    private PolyvDownloaderManager() {
    }

    /**
     * Keyed by getKey's vid_bitrate_speedName string; LinkedHashMap keeps insertion order, so
     * startAll, startUnfinished and stopAll visit downloaders in the order they were first
     * requested.
     */
    private final static LinkedHashMap<String, PolyvDownloader> polyvDownloaderMap = new LinkedHashMap<String, PolyvDownloader>();

    /**
     * Both queue lists hold the map's three-part keys, so a waiting downloader of either speed is
     * found in the map.
     */
    private final static ArrayList<String> downloadingList = new ArrayList<String>();
    /**
     * Keeps the order keys were added in, and updateDownloadQueue picks the earliest waiting key
     * that still has a downloader in the map.
     */
    private final static ArrayList<String> waitingList = new ArrayList<String>();

    /**
     * 下载队列内容数量，0表示不限制
     */
    private static int downloadQueueCount = 1;

    /**
     * Uses the SPEED_1X key, so it returns the same instance as the three-argument call with
     * SPEED_1X.
     */
    public static PolyvDownloader getPolyvDownloader(String vid, final int bitrate) {
        return getPolyvDownloader(vid, bitrate, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * 根据视频id、码率以及播放速度类型，获得视频下载实例
     *
     * @deprecated
     */
    @Deprecated
    public static PolyvDownloader getPolyvDownloader(final String vid, final int bitrate, final Video.HlsSpeedType speed) {
        // The callbacks below capture this key, so they always act on this downloader's own
        // entries in the lists.
        final String key = getKey(vid, bitrate, speed);
        synchronized (PolyvDownloaderManager.class) {
            PolyvDownloader polyvDownloader = polyvDownloaderMap.get(key);
            // Only the first request for a key builds and wires a downloader; later requests get
            // the stored instance with its callbacks already set.
            if (polyvDownloader == null) {
                polyvDownloader = new PolyvDownloader(vid, bitrate, speed);
                {
                    //设置下载前监听器
                    polyvDownloader.setPolyvDownloadSDKBeforeStartListener(new Validator() {
                        @Override
                        public boolean validate() {
                            boolean startDownload;
                            synchronized (PolyvDownloaderManager.class) {
                                // A downloadQueueCount of 0 means no limit. With the default of 1
                                // and one key already downloading, a second key goes to
                                // waitingList and false is returned.
                                if (downloadQueueCount == 0 || downloadingList.size() < downloadQueueCount) {
                                    startDownload = true;
                                    downloadingList.add(key);
                                    // Removing the key here lets one that was admitted after
                                    // waiting leave the waiting queue.
                                    waitingList.remove(key);
                                } else {
                                    // The contains check keeps each key at most once in
                                    // waitingList, however often the check runs.
                                    if (!waitingList.contains(key)) {
                                        waitingList.add(key);
                                    }
                                    startDownload = false;
                                }
                            }
                            return startDownload;
                        }
                    });
                }
                {
                    //设置暂停下载监听器
                    polyvDownloader.setPolyvDownloadSDKStopListener(new Canceller() {

                        @Override
                        public void onCancel() {
                            // Stop, success and failure all free this key's slot in the same way.
                            updateDownloadQueue(key);
                        }
                    });
                }
                {
                    //设置下载结束监听器
                    polyvDownloader.setPolyvDownloadSDKEndListener(new Lifecycle() {

                        @Override
                        public void onSuccess() {
                            updateDownloadQueue(key);
                        }

                        @Override
                        public void onFailure() {
                            updateDownloadQueue(key);
                        }
                    });
                }
                // Stored only after all three callbacks are attached and still under the lock, so
                // no caller receives a half-wired downloader.
                polyvDownloaderMap.put(key, polyvDownloader);
            }
            return polyvDownloader;
        }
    }

    /**
     * 更新下载队列信息（触发下一个队列下载）
     */
    private static void updateDownloadQueue(String downloaderKey) {
        // Only a key that held a download slot frees one and may start a waiting downloader; a key
        // that was only waiting is just dropped from waitingList.
        synchronized (PolyvDownloaderManager.class) {
            //如果在下载列表中
            if (downloadingList.contains(downloaderKey)) {
                //移除下载列表中的此下载器对应的key
                downloadingList.remove(downloaderKey);
                //如果下载数量小于下载队列内容数量或者队列已开放下载，尝试下载队列中等待下载的视频
                if ((downloadQueueCount == 0 || downloadingList.size() < downloadQueueCount) && waitingList.size() > 0) {
                    // Takes the first waiting key still in the map, skipping keys removed by
                    // clearPolyvDownload. If none is found, the whole waitingList is cleared;
                    // otherwise that downloader is started with its own stored context. For
                    // example, with a limit of 1, A downloading and B waiting, A's success removes
                    // A and calls B's start.
                    PolyvDownloader polyvDownloader = null;
                    for (String key : waitingList) {
                        if (polyvDownloaderMap.containsKey(key)) { //转入下载队列
                            polyvDownloader = polyvDownloaderMap.get(key);
                            break;
                        }
                    }
                    //没找到下载器
                    if (polyvDownloader == null) {
                        //直接清空等待列表
                        waitingList.clear();
                    } else {
                        //开始下一个视频的下载
                        polyvDownloader.start(polyvDownloader.getContext());
                    }
                }
            } else if (waitingList.contains(downloaderKey)) { //如果包含在等待列表中，直接移除
                waitingList.remove(downloaderKey);
            }
        }
    }

    /**
     * Builds the SPEED_1X key, so only a waiting entry for that speed is reported.
     */
    public static boolean isWaitingDownload(String vid, int bitrate) {
        String downloaderKey = getKey(vid, bitrate);
        synchronized (PolyvDownloaderManager.class) {
            if (waitingList.contains(downloaderKey)) {
                return true;
            }
        }
        return false;
    }

    public static PolyvDownloader clearPolyvDownload(String vid, int bitrate) {
        return clearPolyvDownload(vid, bitrate, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * 取消某个视频的下载（删除存储的下载器信息，以及下载该视频对应的目录）
     *
     * @deprecated
     */
    @Deprecated
    public static PolyvDownloader clearPolyvDownload(String vid, final int bitrate, final Video.HlsSpeedType speed) {
        // Going through getPolyvDownloader means a downloader is created and wired first if none
        // exists for the key; it is then stopped and dropped from the map.
        PolyvDownloader polyvDownloader = getPolyvDownloader(vid, bitrate, speed);
        polyvDownloader.stop(true); //删除文件夹
        synchronized (PolyvDownloaderManager.class) {
            polyvDownloaderMap.remove(getKey(vid, bitrate, speed));
        }
        return polyvDownloader;
    }

    /**
     * 继续下载现有的所有视频
     *
     * @deprecated
     */
    @Deprecated
    public static void startAll() {
        startAll(null);
    }

    /**
     * 继续下载现有的所有视频
     */
    public static void startAll(Context context) {
        // Calls start on every stored downloader in map order while holding the lock; the null
        // context from the no-argument form is passed on unchanged.
        synchronized (PolyvDownloaderManager.class) {
            for (Map.Entry<String, PolyvDownloader> entry : polyvDownloaderMap.entrySet()) {
                entry.getValue().start(context);
            }
        }
    }

    /**
     * 以“vid_比特率_速度类型名”的形式返回key
     */
    public static String getKey(String vid, int bitrate) {
        return getKey(vid, bitrate, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * 以“vid_比特率_速度类型名”的形式返回key
     *
     * @deprecated
     */
    @Deprecated
    public static String getKey(String vid, int bitrate, Video.HlsSpeedType speed) {
        // For example, vid "abc", bitrate 2 and a speed whose name is "n" give "abc_2_n". speed
        // must not be null, because its getName is called.
        return vid + "_" + bitrate + "_" + speed.getName();
    }

    /**
     * 继续下载所有未完成的视频
     *
     * @param vids 不需要继续下载的key
     */
    @Deprecated
    public static void startUnfinished(List<String> vids) {
        startUnfinished(vids, null);
    }

    /**
     * 继续下载所有未完成的视频
     *
     * @param vids 不需要继续下载的key
     */
    public static void startUnfinished(List<String> vids, Context context) {
        synchronized (PolyvDownloaderManager.class) {
            for (Map.Entry<String, PolyvDownloader> entry : polyvDownloaderMap.entrySet()) {
                // A null or empty vids list starts every downloader. Otherwise, entries whose map
                // key appears in vids are skipped, so vids must hold getKey strings, not bare
                // video ids.
                if (vids != null && !vids.isEmpty()) {
                    if (!vids.contains(entry.getKey())) {
                        entry.getValue().start(context);
                    }
                } else {
                    entry.getValue().start(context);
                }
            }
        }
    }

    /**
     * 暂停现有的所有视频下载
     */
    public static void stopAll() {
        synchronized (PolyvDownloaderManager.class) {
            // Cleared first, so if stop triggers the stop callback, updateDownloadQueue finds no
            // waiting key and starts no other downloader.
            waitingList.clear();
            for (Map.Entry<String, PolyvDownloader> entry : polyvDownloaderMap.entrySet()) {
                entry.getValue().stop();
            }
        }
    }

    /**
     * 设置同时下载队列内容数量（默认为1即同时只能下载一个队列的内容），同时支持0（表示同时开放下载，即不限数量）和大于1的设置，小于0时按0处理
     */
    public static void setDownloadQueueCount(int queueCount) {
        // Negative values are clamped to 0, meaning unlimited; for example, -3 stores 0. This
        // write is not under the class lock; the new limit is read by the next start check or slot
        // release.
        PolyvDownloaderManager.downloadQueueCount = queueCount < 0 ? 0 : queueCount;
    }

    /**
     * 获取同时下载队列内容数量
     */
    public static int getDownloadQueueCount() {
        return downloadQueueCount;
    }
}
