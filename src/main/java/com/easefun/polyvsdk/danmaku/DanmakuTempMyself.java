/*
 * Holds locally sent danmaku in one static list that the whole process shares. Every method is
 * synchronized on the class, and addTempDanmaku converts each item's time, mode and color in place
 * before storing it.
 */
package com.easefun.polyvsdk.danmaku;

import java.util.ArrayList;
import java.util.List;

public class DanmakuTempMyself {

    private static List<DanmakuInfo> danmakuInfos = new ArrayList<DanmakuInfo>();

    /**
     * Returns a copy, which a poll's thread goes through while a send adds to the list.
     */
    public synchronized static List<DanmakuInfo> getTempDanmaku(){
        return new ArrayList<DanmakuInfo>(danmakuInfos);
    }

    public synchronized static DanmakuInfo getLastDanmaku(){
        // The list must not be empty; otherwise get(-1) throws IndexOutOfBoundsException.
        return danmakuInfos.get(danmakuInfos.size()-1);
    }

    public synchronized static void addTempDanmaku(DanmakuInfo danmakuInfo){
        danmakuInfo.setTime(DanmakuTool.timeToSecond(danmakuInfo.getTime()));
        danmakuInfo.setFontMode(DanmakuTool.fontModeToCanResolve(danmakuInfo.getFontMode())+"");
        danmakuInfo.setFontColor(DanmakuTool.fontColorToCanResolveInt(DanmakuTool.fontColorToRGB(danmakuInfo.getFontColor())));
        danmakuInfos.add(danmakuInfo);
    }

    public synchronized static void removeTempDanmaku(DanmakuInfo danmakuInfo){
        // Removes the first element that matches by DanmakuInfo.equals, and does nothing if none
        // matches.
        danmakuInfos.remove(danmakuInfo);
    }

    public synchronized static void clearTempDanmaku(){
        danmakuInfos.clear();
    }
}
