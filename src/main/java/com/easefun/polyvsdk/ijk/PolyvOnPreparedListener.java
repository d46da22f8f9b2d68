/*
 * Deprecated prepared callback: once the player is ready and the stored path is non-empty, it
 * hands that path and the first character of the video id to SDKUtil.saveVideo.
 */
package com.easefun.polyvsdk.ijk;

import com.easefun.polyvsdk.SDKUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放准备就绪回调
 */
@Deprecated
public class PolyvOnPreparedListener implements OnPreparedListener {

    private String path;

    private String videoId;

    public PolyvOnPreparedListener(String path, String videoId) {
        this.path = path;

        this.videoId = videoId;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (path != null && path.length() > 0) {
            // charAt(0) requires a non-null, non-empty videoId whenever path is set.
            SDKUtil.saveVideo(path, videoId.charAt(0));
        }
    }

}
