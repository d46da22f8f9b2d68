package com.easefun.polyvsdk.danmaku;

/**
 * One danmaku of a video: its text, time ("hh:mm:ss" to send, seconds once fetched), font size,
 * mode ("roll", "top" or "bottom" to send, 1, 5 or 4 once fetched), colour, the timestamp the
 * danmaku service gave it ("1" before it has one), its pool and its sender. Two danmakus are the
 * same one when all but the pool and the sender agree.
 */
public class DanmakuInfo implements Comparable<DanmakuInfo> {
    private String vid;
    private String msg;
    private String time;
    private int fontSize;
    private String fontMode;
    private int fontColor;
    private String timestamp;
    private String pool;
    private String sender;

    public DanmakuInfo(String vid, String msg, String time, int fontSize, String fontMode, int fontColor,
                       String timestamp, String pool, String sender) {
        this.vid = vid;
        this.msg = msg;
        this.time = time;
        this.fontSize = fontSize;
        this.fontMode = fontMode;
        this.fontColor = fontColor;
        this.timestamp = timestamp;
        this.pool = pool;
        this.sender = sender;
    }

    public String getVid() {
        return vid;
    }

    public String getMsg() {
        return msg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontMode() {
        return fontMode;
    }

    public void setFontMode(String fontMode) {
        this.fontMode = fontMode;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The p attribute of a d element in Bilibili's danmaku XML: time, mode, size, colour, timestamp,
     * pool and sender.
     */
    @Override
    public String toString() {
        return time + "," + fontMode + "," + fontSize + "," + fontColor + "," + timestamp + "," + pool + "," + sender;
    }

    /** By time, then timestamp, video, text, mode, size and colour. */
    @Override
    public int compareTo(DanmakuInfo other) {
        int order = compare(time, other.time);
        if (order == 0) order = compare(timestamp, other.timestamp);
        if (order == 0) order = compare(vid, other.vid);
        if (order == 0) order = compare(msg, other.msg);
        if (order == 0) order = compare(fontMode, other.fontMode);
        if (order == 0) order = Integer.compare(fontSize, other.fontSize);
        return order != 0 ? order : Integer.compare(fontColor, other.fontColor);
    }

    private static int compare(String one, String other) {
        if (one == null || other == null) {
            return one == null ? (other == null ? 0 : -1) : 1;
        }
        return one.compareTo(other);
    }
}
