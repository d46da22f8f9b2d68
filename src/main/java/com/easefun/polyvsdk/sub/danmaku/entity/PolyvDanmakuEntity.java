/*
 * Serializable holder for a list of PolyvDanmakuInfo entries, read and replaced through a plain
 * getter and setter.
 */
package com.easefun.polyvsdk.sub.danmaku.entity;

import java.io.Serializable;
import java.util.List;

public class PolyvDanmakuEntity implements Serializable {
    private List<PolyvDanmakuInfo> allDanmaku;

    public List<PolyvDanmakuInfo> getAllDanmaku() {
        return allDanmaku;
    }

    public void setAllDanmaku(List<PolyvDanmakuInfo> allDanmaku) {
        this.allDanmaku = allDanmaku;
    }

}
