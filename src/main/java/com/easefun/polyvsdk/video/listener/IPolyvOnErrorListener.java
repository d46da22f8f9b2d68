package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 建议使用IPolyvOnErrorListener2
 *
 * @deprecated
 */
@Deprecated
public interface IPolyvOnErrorListener extends IMediaPlayer.OnErrorListener {
}
