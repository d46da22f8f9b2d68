/*
 * No-argument callback signalling that the teaser countdown has finished.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 通知倒计时执行完成
 *
 */
public interface IPolyvOnTeaserCountDownListener {
	void onEnd();
}
