/*
 * Right-side downward swipe callback; it has the same two-flag signature as the other swipe
 * listeners, so one handler shape fits all.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 用于实现向右下滑手势的监听
 *
 * param: boolean:布尔型参数true：表示当前视频为被隐藏的选择题，点击手势不做处理；布尔型参数false：表示当前为正常的视频
 * param：boolean:当前布尔型参数为true时：阻止默认处理，跳过视频逻辑；当前布尔型参数为false时：不做处理默认右下滑向下调节音量；
 */
public interface IPolyvOnGestureRightDownListener {
	void callback(boolean isSelector, boolean preventDefault);
}
