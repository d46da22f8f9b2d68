package com.easefun.polyvsdk.video.listener;

/**
 * 建议使用IPolyvOnErrorListener2
 *
 * @deprecated
 */
@Deprecated
public interface IPolyvOnVideoPlayErrorLisener extends IPolyvOnVideoPlayErrorListener {
}
