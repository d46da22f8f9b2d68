/*
 * No-argument callback signalling that a seek has finished.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 定位跳转完成的监听
 *
 */
public interface IPolyvOnSeekCompleteListener2 {
	void onSeekComplete();
}
