/*
 * Callback that receives a vid string as a teaser is about to play.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 通知片头将要播放
 *
 */
public interface IPolyvOnTeaserOutListener {

	void onOut(String vid);
}
