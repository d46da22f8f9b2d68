/*
 * Callback split into a before-end notice, with a flag, and an after-end notice of auxiliary
 * playback.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 通知辅助播放结束
 *
 */
public interface IPolyvOnAuxiliaryPlayEndListener {
	void onBeforeEnd(boolean hasAuxiliaryPlay);
	void onAfterEnd();
}
