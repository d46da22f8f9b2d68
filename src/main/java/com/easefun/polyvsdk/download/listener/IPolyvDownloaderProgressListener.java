package com.easefun.polyvsdk.download.listener;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

/**
 * @description 下载进度监听器
 */
public interface IPolyvDownloaderProgressListener {
    /**
     * 下载中
     *
     * @param totalSize      该视频总大小
     * @param progressSize   已下载的大小
     */
    void onDownload(long totalSize, long progressSize);

    /**
     * 下载成功
     */
    void onDownloadSuccess();

    /**
     * 下载失败
     * @param reason 失败原因
     */
    void onDownloadFail(PolyvDownloaderErrorReason reason);
}
