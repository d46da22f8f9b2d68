/*
 * Callback with a single no-argument method, notified when a download starts.
 */
package com.easefun.polyvsdk.download.listener;

/**
 * @description 下载开始监听器
 */
public interface IPolyvDownloaderStartListener {
    void onStart();
}
