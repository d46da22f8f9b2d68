/*
 * Immutable record of a play token and its viewer details. fromJson reads ten keys from a
 * JSONObject, substituting empty strings or zero for missing ones, then passes them to the
 * constructor, which stores them as given. toString renders every field as space-separated
 * name:value pairs.
 */
package com.easefun.polyvsdk.vo;

import org.json.JSONObject;

public class PlayToken {
    private final String token;
    private final String userId;
    private final String videoId;
    private final String viewerIp;
    private final String viewerId;
    private final String viewerName;
    private final String extraParams;
    /**
     * Kept as supplied; expiredTime is stored independently and is not computed from createdTime
     * plus ttl in this class.
     */
    private final int ttl;
    private final long createdTime;
    private final long expiredTime;

    public PlayToken(String token, String userId, String videoId, String viewerIp, String viewerId,
                     String viewerName, String extraParams, int ttl, long createdTime, long expiredTime) {
        this.token = token;
        this.userId = userId;
        this.videoId = videoId;
        this.viewerIp = viewerIp;
        this.viewerId = viewerId;
        this.viewerName = viewerName;
        this.extraParams = extraParams;
        this.ttl = ttl;
        this.createdTime = createdTime;
        this.expiredTime = expiredTime;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getViewerIp() {
        return viewerIp;
    }

    public String getViewerId() {
        return viewerId;
    }

    public String getViewerName() {
        return viewerName;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public int getTtl() {
        return ttl;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    /**
     * Null fields, possible when the constructor is called directly, print as the text null
     * through string concatenation rather than throwing.
     */
    @Override
    public String toString() {
        return "token:" + getToken() + " userId:" + getUserId() + " videoId:" + getVideoId()
                + " viewerIp:" + getViewerIp() + " viewerId:" + getViewerId() + " viewerName:" + getViewerName()
                + " extraParams:" + getExtraParams() + " ttl:" + ttl + " createdTime:" + getCreatedTime()
                + " expiredTime:" + getExpiredTime();
    }

    /**
     * Each absent key falls back to its default, so no field ends up null: for
     * {"token":"abc","ttl":300} the result has token abc, ttl 300, the other six strings empty and
     * both timestamps 0.
     */
    public static PlayToken fromJson(JSONObject json) {
        String token = json.optString("token", "");
        String userId = json.optString("userId", "");
        String videoId = json.optString("videoId", "");
        String viewerIp = json.optString("viewerIp", "");
        String viewerId = json.optString("viewerId", "");
        String viewerName = json.optString("viewerName", "");
        String extraParams = json.optString("extraParams", "");
        // optInt and optLong return the given default of 0 when the value cannot be read as a
        // number.
        int ttl = json.optInt("ttl", 0);
        long createdTime = json.optLong("createdTime", 0);
        long expiredTime = json.optLong("expiredTime", 0);
        return new PlayToken(token, userId, videoId, viewerIp, viewerId, viewerName, extraParams, ttl, createdTime, expiredTime);
    }
}
