/*
 * Single-tap gesture callback that takes two boolean flags and returns nothing, so it cannot
 * report back to the caller.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 用于实现手势单击事件的监听
 *
 * param: boolean:布尔型参数true：表示当前视频为被隐藏的选择题，点击手势不做处理；布尔型参数false：表示当前为正常的视频
 * param：boolean:当前布尔型参数为true时：表示当前点击为弹出视频清晰度窗口所用，将视频控制栏显示；当前布尔型参数为false时：表示当前点击为弹出视频速度或者关闭视频控制栏，
 */
public interface IPolyvOnGestureClickListener {
	void callback(boolean isSelector, boolean showController);
}
