package com.easefun.polyvsdk.video.listener;

/**
 * 播放出错的监听
 *
 */
public interface IPolyvOnVideoPlayErrorListener2 {
    /**
     * 播放出错
     *
     * @param what 错误原因
     * @return 是否拦截
     */
    boolean onVideoPlayError(int what);
}
