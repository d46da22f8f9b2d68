package com.easefun.polyvsdk.srt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One subtitle line: the text shown from one time to another, in milliseconds.
 */
public class PolyvSRTItemVO {

    private static final Pattern TIMES = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    private final int fromTime;
    private final int toTime;
    private final String subTitle;

    public PolyvSRTItemVO(int fromTime, int toTime, String subTitle) {
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.subTitle = subTitle;
    }

    public int getFromTime() {
        return fromTime;
    }

    public int getToTime() {
        return toTime;
    }

    public String getSubTitle() {
        return subTitle;
    }

    /**
     * Reads an SRT file's text: blocks apart by blank lines, each a number, a
     * "00:00:01,000 --> 00:00:04,000" line and the text lines. A block without times is left out.
     */
    public static List<PolyvSRTItemVO> parse(String srt) {
        List<PolyvSRTItemVO> items = new ArrayList<PolyvSRTItemVO>();
        for (String block : srt.replace("\r", "").split("\n\\s*\n")) {
            Matcher matcher = TIMES.matcher(block);
            if (matcher.find()) {
                String text = block.substring(matcher.end()).trim();
                items.add(new PolyvSRTItemVO(millis(matcher, 1), millis(matcher, 5), text));
            }
        }
        return items;
    }

    private static int millis(Matcher matcher, int group) {
        return ((Integer.parseInt(matcher.group(group)) * 60 + Integer.parseInt(matcher.group(group + 1))) * 60
                + Integer.parseInt(matcher.group(group + 2))) * 1000 + Integer.parseInt(matcher.group(group + 3));
    }
}
