/*
 * Callback for player errors; no error details are passed, and the boolean result goes back to the
 * caller.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 告知播放器错误的监听
 *
 */
public interface IPolyvOnErrorListener2 {
	boolean onError();
}
