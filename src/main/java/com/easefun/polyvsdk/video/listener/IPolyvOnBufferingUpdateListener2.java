/*
 * Callback reporting buffering progress as a plain int percent, with no player object passed.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 告知缓冲进度的监听
 *
 */
public interface IPolyvOnBufferingUpdateListener2 {
	void onBufferingUpdate(int percent);
}
