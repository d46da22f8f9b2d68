package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.ijk.IjkVideoView;

/**
 * 播放出错的监听
 *
 * 建议使用IPolyvOnErrorListener2
 *
 * @deprecated
 */
@Deprecated
public interface IPolyvOnVideoPlayErrorListener {
    /**
     * 播放出错
     *
     * @param reason 错误原因
     * @return 是否拦截
     */
    boolean onVideoPlayError(IjkVideoView.ErrorReason reason);
}
