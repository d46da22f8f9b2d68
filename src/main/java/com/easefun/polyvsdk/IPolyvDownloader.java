package com.easefun.polyvsdk;

import android.content.Context;

/**
 * 视频下载器接口
 */
public interface IPolyvDownloader {

    /**
     * 开始下载
     */
    void start();

    /**
     * 开始下载
     *
     * @param context 上下文对象
     */
    void start(Context context);

    /**
     * 停止下载
     */
    void stop();

    /**
     * 停止下载
     *
     * @param save 是否保存下载过的缓存文件
     */
    void stop(boolean save);

    /**
     * 删除视频下载文件
     *
     * @return 是否删除成功
     */
    boolean deleteVideo();

    /**
     * 删除视频下载文件
     *
     * @param vid        视频vid
     * @param bitrate    下载码率
     * @param speedLevel 下载速度级别
     * @return 是否删除成功
     */
    @Deprecated
    public boolean deleteVideo(String vid, int bitrate, Video.HlsSpeedType speedLevel);

    /**
     * 删除视频下载文件
     *
     * @param vid     视频vid
     * @param bitrate 下载码率
     * @return 是否删除成功
     */
    @Deprecated
    public boolean deleteVideo(String vid, int bitrate);

    /**
     * 获取上下文
     *
     * @return Context
     */
    Context getContext();

    /**
     * 是否正在下载
     *
     * @return true：是，false：否
     */
    boolean isDownloading();

    /**
     * 获取速度回调间隔
     *
     * @return ms
     */
    int getSpeedCallbackInterval();

    /**
     * 设置速度回调间隔
     *
     * @param speedCallbackInterval ms
     */
    void setSpeedCallbackInterval(int speedCallbackInterval);

    /**
     * 设置下载进度时，是否回调文件存在的进度
     *
     * @param isCallbackProgressWhereExists true：回调，false：不回调
     */
    void isCallbackProgressWhereExists(boolean isCallbackProgressWhereExists);

    /**
     * 下载进度时，是否回调文件存在的进度
     *
     * @return true：回调，false：不回调
     */
    boolean isCallbackProgressWhereExists();
}
