package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 建议使用IPolyvOnBufferingUpdateListener2
 *
 * @deprecated
 */
@Deprecated
public interface IPolyvOnBufferingUpdateListener extends IMediaPlayer.OnBufferingUpdateListener {
}
