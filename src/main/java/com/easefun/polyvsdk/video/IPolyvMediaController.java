package com.easefun.polyvsdk.video;

/**
 * 视频控制条接口
 */
public interface IPolyvMediaController extends IMediaController {

    /**
     * 该方式即将废弃, 请用{@link #setMediaPlayer(IPolyvVideoView)}
     * 将"播放器"和"控制条"建立关联
     * @param player
     */
    @Deprecated
    void setMediaPlayer(PolyvBaseMediaController.MediaPlayerControl player);

    /**
     * 将"播放器"和"控制条"建立关联
     * @param videoView
     */
    void setMediaPlayer(IPolyvVideoView videoView);

    /**
     * 切换码率
     *
     * @param vid     当前正在播放的vid
     * @param bitRate 码率
     */
    void setViewBitRate(String vid, int bitRate);

    /**
     * 释放
     */
    void release();

    /**
     * 销毁
     */
    void destroy();
}
