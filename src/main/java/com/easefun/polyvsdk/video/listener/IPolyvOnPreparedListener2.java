/*
 * No-argument callback for when the video has finished preparing.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 视频准备完成的监听
 *
 */
public interface IPolyvOnPreparedListener2 {
	void onPrepared();
}
