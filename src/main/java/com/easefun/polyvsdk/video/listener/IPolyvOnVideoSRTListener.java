package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.srt.PolyvSRTItemVO;

/**
 * 通知视频有字幕出现/隐藏
 *
 */
public interface IPolyvOnVideoSRTListener {
    /**
     * 当视频字幕出现/隐藏时通知
     *
     * @param srt 字幕，当为null时表示没有字幕
     */
    void onVideoSRT(PolyvSRTItemVO srt);
}
