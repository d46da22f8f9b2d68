/*
 * Callback that passes the playback status as a bare int code.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 视频播放状态的监听
 *
 * param：int:视频播放状态
 */
public interface IPolyvOnVideoStatusListener {
	void onStatus(int status);
}
