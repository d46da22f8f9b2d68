/*
 * Callbacks for play, pause and completion transitions, each taking no arguments.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 播放暂停的监听
 *
 */
public interface IPolyvOnPlayPauseListener {
	void onPlay();
	void onPause();
	void onCompletion();
}
