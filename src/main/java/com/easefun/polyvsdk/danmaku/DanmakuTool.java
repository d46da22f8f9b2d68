/*
 * Converts danmaku fields between the server's text forms and the numeric forms used for
 * rendering, in both directions. All methods are static and keep no state.
 */
package com.easefun.polyvsdk.danmaku;

import java.util.Locale;

public class DanmakuTool {
    // helper
    private static String generateTime(long time) {
        // Turns milliseconds into hh:mm:ss. Both branches print the same pattern, with hours shown
        // as 00 in the second, so 3725000 ms gives 01:02:05.
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0){
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        else{
            return String.format(Locale.US, "%02d:%02d:%02d", 0, minutes, seconds);
        }
    }

    public static String secondToOriginal(String time){
        return generateTime(Long.parseLong(time)*1000);
    }

    public static String fontModeToOriginal(String fontMode){
        if(fontMode.equals("5")) return "top";
        else return fontMode.equals("4") ? "bottom" : "roll";
    }

    public static String fontColorToOriginal(int fontColor){
        return "0x"+Integer.toHexString(fontColor).toUpperCase();
    }

    public static String fontColorToRGB(String fontColor){
        return "0xFF"+fontColor.substring(2);
    }

    public static String timeToSecond(String time){
        // A bare "0" counts as zero time. Any other value must be exactly hh:mm:ss, so "01:02:05"
        // gives "3725".
        if(time.equals("0")) time="00:00:00";
        String[] units = time.split(":");
        int hours = Integer.parseInt(units[0]);
        int minutes = Integer.parseInt(units[1]);
        int seconds = Integer.parseInt(units[2]);
        return (hours*3600 + minutes*60 + seconds)+"";
    }

    public static int fontModeToCanResolve(String fontMode){
        if(fontMode.equals("top")) return 5;
        else return fontMode.equals("bottom") ? 4 : 1;
    }

    public static String fontColorToRGB(int fontColor){
        String rgbColor = Integer.toHexString(fontColor);
        // Fewer than eight hex digits means the top byte is zero, and white is returned. Otherwise
        // the top byte is dropped, so 0xFFFF0000 gives 0xFF0000.
        if(rgbColor.length()<"FFFFFFFF".length()){
            rgbColor = "0xFFFFFF";
            return  rgbColor;
        }else{
            return "0x"+rgbColor.substring(2).toUpperCase();
        }
    }

    public static int fontColorToCanResolveInt(String fontColor){//传入rgb
        // Drops the first two characters, the 0x prefix, and parses the rest as hex, so 0xFF0000
        // gives 16711680.
        return Integer.parseInt(fontColor.substring(2),16);
    }

    public static String fontColorToCanResolve(String fontColor){
        return ""+Integer.parseInt(fontColor.substring(2),16);
    }


}
