/*
 * Callback with a single no-argument method, notified when a download stops.
 */
package com.easefun.polyvsdk.download.listener;

/**
 * @description 下载停止监听器
 */
public interface IPolyvDownloaderStopListener {
    void onStop();
}
