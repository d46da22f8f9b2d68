/*
 * Integer status codes used when listing downloaded videos, marking each one as correct or
 * incomplete, with a source-retained annotation type declared alongside.
 */
package com.easefun.polyvsdk.download.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 下载好的视频状态
 */
@SuppressWarnings("WeakerAccess")
public class PolyvDownloaderVideoStatus {
    public static final int VIDEO_CORRECT = 1; //正确的下载视频
    public static final int VIDEO_INCOMPLETE = 2; //不完整的下载视频

    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloaderVideoStatus {
    }
}
