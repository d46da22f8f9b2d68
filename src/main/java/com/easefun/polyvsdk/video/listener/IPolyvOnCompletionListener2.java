/*
 * Callback with no arguments, signalling that playback has completed.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 告知播放完成的监听
 *
 */
public interface IPolyvOnCompletionListener2 {
	void onCompletion();
}
