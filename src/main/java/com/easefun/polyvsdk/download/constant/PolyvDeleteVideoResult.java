/*
 * Integer result codes returned by the video deletion utility: success, invalid video id, invalid
 * bitrate, no download directory, or a file that couldn't be deleted.
 */
package com.easefun.polyvsdk.download.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("WeakerAccess")
public class PolyvDeleteVideoResult {
    public static final int DELETE_VIDEO_SUCCESS = 1;
    public static final int VIDEO_ID_ERROR = 2;
    public static final int BITRATE_ERROR = 3;
    public static final int DOWNLOADER_DIR_NULL = 4;
    public static final int DELETE_VIDEO_FILE_FAIL = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DeleteVideoResult {
    }
}
