/*
 * Error codes handed to the fail callbacks of the danmaku classes; DanmakuNewMsg implements this
 * interface so it can use them unqualified.
 */
package com.easefun.polyvsdk.danmaku;

public interface DanmakuException {
    int NETWORK_EXCEPTION                   = 1;
    int RESPONSE_FAIL                       = 2;//服务器响应异常
    int VIDEO_NOT_DANMAKU                   = 3;//服务器返回空，视频无弹幕
    int DANMAKUINFO_IS_NULL                 = 4;//传入的对象为空
    int VID_OR_MSG_OR_TIME_ERROR            = 5;//服务器返回vid不匹配，视频不存在，或弹幕内容，时间为空。
    int VIDEO_NOT_NEW_DANMAKU               = 6;//本次获取无新弹幕
}
