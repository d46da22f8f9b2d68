package com.easefun.polyvsdk.download.listener;

/**
 * @description 下载开始前的监听器
 */
public interface IPolyvDownloaderBeforeStartListener {
    /**
     * 下载开始前准备工作
     *
     * @return true:开始下载；false:取消下载
     */
    boolean onBeforeStart();
}
