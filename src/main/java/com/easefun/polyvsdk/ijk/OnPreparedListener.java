package com.easefun.polyvsdk.ijk;

import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener;

/**
 * 播放准备就绪回调
 */
@Deprecated
public interface OnPreparedListener extends IPolyvOnPreparedListener {
}
