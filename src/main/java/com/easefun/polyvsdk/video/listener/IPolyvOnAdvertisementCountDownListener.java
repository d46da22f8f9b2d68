/*
 * Callback pair for an advertisement countdown: per-second updates, then an end signal.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 更新广告是倒计时的监听
 *
 */
public interface IPolyvOnAdvertisementCountDownListener {
	void onCountDown(int second);

	/**
	 * 告知已完成
	 */
	void onEnd();
}
