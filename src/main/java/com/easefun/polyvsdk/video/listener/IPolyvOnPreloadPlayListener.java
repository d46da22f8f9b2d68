/*
 * Single no-argument callback for the moment playback is ready to start.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 准备就绪，准备播放时的监听
 *
 */
public interface IPolyvOnPreloadPlayListener {
	void onPlay();
}
