package com.easefun.polyvsdk.video.listener;

/**
 * 告知播放器信息的监听
 *
 */
public interface IPolyvOnInfoListener2 {
	/**
	 * what and extra are plain ints; the boolean result goes back to the caller.
	 */
	boolean onInfo(int what, int extra);
}
