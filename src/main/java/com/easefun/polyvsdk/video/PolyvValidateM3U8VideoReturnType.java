/*
 * Integer result codes 1 to 6 for validating a local M3U8 video; only M3U8_CORRECT means every
 * checked file was present.
 */
package com.easefun.polyvsdk.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvValidateM3U8VideoReturnType {

    /**
     * 正确的M3U8视频
     */
    public static final int M3U8_CORRECT = 1;
    /**
     * M3U8文件不存在
     */
    public static final int M3U8_FILE_NOT_FOUND = 2;
    /**
     * M3U8文件内容为空
     */
    public static final int M3U8_FILE_CONTENT_EMPTY = 3;
    /**
     * M3U8文件中的TS列表为空
     */
    public static final int M3U8_TS_LIST_EMPTY = 4;
    /**
     * M3U8文件中的某个TS文件不存在
     */
    public static final int M3U8_TS_FILE_NOT_FOUND = 5;
    /**
     * M3U8文件中的key文件不存在
     */
    public static final int M3U8_KEY_FILE_NOT_FOUND = 6;

    /**
     * Retained only in source, so it has no runtime effect and declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ValidateM3U8VideoReturnType {
    }

}
