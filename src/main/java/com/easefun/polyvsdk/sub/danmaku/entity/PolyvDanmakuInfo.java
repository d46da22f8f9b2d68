package com.easefun.polyvsdk.sub.danmaku.entity;

import java.io.Serializable;

/**
 * One danmaku as the danmaku service lists it (admin/printjson.php): the text, its time in the
 * video ("hh:mm:ss"), font size, mode and colour, and the timestamp the service gave it.
 */
public class PolyvDanmakuInfo implements Serializable {
    private String msg;
    private String time;
    private String fontSize;
    private String fontMode;
    private String fontColor;
    private String timestamp;

    public String getMsg() {
        return msg;
    }

    public String getTime() {
        return time;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getFontMode() {
        return fontMode;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
