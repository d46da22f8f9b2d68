package com.easefun.polyvsdk.video.listener;

/**
 * 视频尺寸改变监听
 *
 */
public interface IPolyvOnVideoSizeChangedListener2 {
	/**
	 * 尺寸改变后监听
	 */
	void onVideoSizeChanged(int width, int height, int sarNum, int sarDen);
}
