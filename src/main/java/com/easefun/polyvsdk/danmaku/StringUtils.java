/*
 * True for a null or zero-length sequence, false otherwise.
 */
package com.easefun.polyvsdk.danmaku;

//字符串工具类
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }
}
