/*
 * Holds one video of a REST list answer as convertJsonToRestVOList builds it: the vid, plus title
 * and duration from optString, which gives an empty string when a field is absent.
 */
package com.easefun.polyvsdk;

/**
 * One video of the account's video list (REST getNewList).
 */
public class RestVO {
    private final String vid;
    private final String title;
    private final String duration;

    public RestVO(String vid, String title, String duration) {
        this.vid = vid;
        this.title = title;
        this.duration = duration;
    }

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }
}
