package com.easefun.polyvsdk.download.listener;

/**
 * @description 下载速度监听器
 */
public interface IPolyvDownloaderSpeedListener {
    /**
     * @param speed 下载速度
     */
    void onSpeed(int speed);
}
