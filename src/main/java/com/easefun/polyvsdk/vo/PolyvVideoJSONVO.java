/*
 * Immutable pairing of a PolyvVideoVO with the raw video JSON body string; both are set once and
 * never changed.
 */
package com.easefun.polyvsdk.vo;

/**
 * 视频信息和原始视频JSON的VO
 *
 */
public class PolyvVideoJSONVO {
    private final PolyvVideoVO videoVO;
    private final String body;

    public PolyvVideoJSONVO(PolyvVideoVO videoVO, String body) {
        this.videoVO = videoVO;
        this.body = body;
    }

    public PolyvVideoVO getVideoVO() {
        return videoVO;
    }

    public String getBody() {
        return body;
    }
}
