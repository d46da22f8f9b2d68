package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 建议使用IPolyvOnVideoSizeChangedListener2
 *
 * @deprecated
 */
@Deprecated
public interface IPolyvOnVideoSizeChangedListener extends IMediaPlayer.OnVideoSizeChangedListener {
}
