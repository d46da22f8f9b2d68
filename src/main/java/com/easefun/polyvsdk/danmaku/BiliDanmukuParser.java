package com.easefun.polyvsdk.danmaku;

import android.util.Log;
import android.util.Xml;

import dg.d_2;

import dh.e_2;

import dj.a_2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Parses Bilibili's danmaku XML, as DanmakuManager writes it: {@code <i><d p="...">text</d></i>},
 * p being "time in seconds,mode,size,colour,..." ({@link DanmakuInfo#toString()}). Each d becomes a
 * danmaku of its mode at its time, with its text (lines split at line breaks), size and colour; a d
 * whose p cannot be read, or of a mode there is no danmaku of, is left out.
 */
public class BiliDanmukuParser extends a_2 {

    private static final String TAG = "BiliDanmukuParser";

    @Override
    protected e_2 parse() {
        e_2 danmakus = new e_2();
        if (dataSource == null) {
            return danmakus;
        }
        try {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(dataSource, "utf-8");
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && xml.getName().equals("d")) {
                    String p = xml.getAttributeValue(null, "p");
                    d_2 danmaku = p == null ? null : danmaku(p.split(","), xml.nextText());
                    if (danmaku != null) {
                        danmakus.addItem(danmaku);
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "danmaku XML ends early", e);
        }
        return danmakus;
    }

    private d_2 danmaku(String[] values, String text) {
        try {
            d_2 danmaku = values.length < 4 ? null : context.u.a(Integer.parseInt(values[1]));
            if (danmaku == null) {
                return null;
            }
            danmaku.d((long) (Float.parseFloat(values[0]) * 1000));
            danmaku.j = Float.parseFloat(values[2]) * (getDisplayer().g() - 0.6f);
            danmaku.e = (int) (Long.parseLong(values[3]) | 0xff000000L);
            danmaku.h = danmaku.e == 0xff000000 ? 0xffffffff : 0xff000000;
            if (text.contains("\n")) {
                danmaku.c = text.split("\n");
            } else {
                danmaku.b = text;
            }
            return danmaku;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
