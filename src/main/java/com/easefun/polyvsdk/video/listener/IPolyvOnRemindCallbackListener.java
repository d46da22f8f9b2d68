/*
 * No-argument callback for a click on the reminder prompt shown while preparing.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 用于实现准备时提示框的点击
 *
 */
public interface IPolyvOnRemindCallbackListener {
	void callback();
}
