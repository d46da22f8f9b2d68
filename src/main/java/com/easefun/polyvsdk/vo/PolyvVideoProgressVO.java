/*
 * Immutable pairing of a video id with an int progress value; both are set once in the
 * constructor.
 */
package com.easefun.polyvsdk.vo;

/**
 * 视频播放进度的VO
 *
 */
public class PolyvVideoProgressVO {
    private final String vid;
    private final int progress;

    public PolyvVideoProgressVO(String vid, int progress) {
        this.vid = vid;
        this.progress = progress;
    }

    public String getVid() {
        return vid;
    }

    public int getProgress() {
        return progress;
    }
}
