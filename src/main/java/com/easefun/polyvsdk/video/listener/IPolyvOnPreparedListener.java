package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 建议使用IPolyvOnPreparedListener2
 *
 * @deprecated
 */
@Deprecated
public interface IPolyvOnPreparedListener extends IMediaPlayer.OnPreparedListener {
}
