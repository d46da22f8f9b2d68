package com.easefun.polyvsdk.vo;

import org.json.JSONObject;

/**
 * One advert of a video: its picture or clip, how long it shows and the category it belongs to.
 */
public class PolyvADMatterVO {
    private final String matterUrl;
    private final int timeSize;
    private long cataId;

    public PolyvADMatterVO(String muid, int duration, String image, int width, int height, long finishTime,
                           String link, String text, int seek) {
        this.matterUrl = image;
        this.timeSize = duration;
    }

    /** Parses one advert of the video info ("matter_url", "time_size", "cata_id"). */
    static PolyvADMatterVO fromJson(JSONObject json) {
        PolyvADMatterVO vo = new PolyvADMatterVO(json.optString("muid"), json.optInt("time_size"),
                json.optString("matter_url"), json.optInt("width"), json.optInt("height"),
                json.optLong("finish_time"), json.optString("link"), json.optString("text"), json.optInt("seek"));
        vo.cataId = json.optLong("cata_id");
        return vo;
    }

    public String getMatterUrl() {
        return matterUrl;
    }

    /** Seconds the advert shows. */
    public int getTimeSize() {
        return timeSize;
    }

    public long getCataId() {
        return cataId;
    }
}
