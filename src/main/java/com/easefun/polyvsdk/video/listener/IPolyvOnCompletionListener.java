package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 建议使用IPolyvOnCompletionListener2
 *
 * @deprecated
 */
@Deprecated
public interface IPolyvOnCompletionListener extends IMediaPlayer.OnCompletionListener {
}
