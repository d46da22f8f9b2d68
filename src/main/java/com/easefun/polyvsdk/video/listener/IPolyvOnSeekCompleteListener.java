package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 建议使用IPolyvOnSeekCompleteListener2
 *
 * @deprecated
 */
@Deprecated
public interface IPolyvOnSeekCompleteListener extends IMediaPlayer.OnSeekCompleteListener {
}
