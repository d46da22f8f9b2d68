/*
 * Immutable record of a video id, a bitrate and a download status code, set once in the
 * constructor and read through getters.
 */
package com.easefun.polyvsdk.download.vo;

public class PolyvDownloaderVideoVO {
    private final String videoId;
    private final int  bitrate;
    private final int downloaderVideoStatus;

    public PolyvDownloaderVideoVO(String videoId, int bitrate,int downloaderVideoStatus) {
        this.videoId = videoId;
        this.bitrate = bitrate;
        this.downloaderVideoStatus = downloaderVideoStatus;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * @return 获取下载管理视频状态
     */
    public int getDownloaderVideoStatus() {
        return downloaderVideoStatus;
    }

    @Override
    public String toString() {
        // Example: id "abc", bitrate 2 and status 1 give videoId:abc,bitrate:2,status:1, and a
        // null id prints as null.
        return "videoId:"+getVideoId()+",bitrate:"+getBitrate()+",status:"+getDownloaderVideoStatus();
    }
}
