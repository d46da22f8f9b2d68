package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 建议使用IPolyvOnInfoListener2
 *
 * @deprecated
 */
@Deprecated
public interface IPolyvOnInfoListener extends IMediaPlayer.OnInfoListener {
}
