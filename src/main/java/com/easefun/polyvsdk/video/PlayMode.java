package com.easefun.polyvsdk.video;

/**
 * Package-private. It names which of three playback sources is in use, with IDLE for none.
 */
enum PlayMode {
    IDLE, // 播放器处于空闲状态
    URI_PLAY, // 自定义URI播放
    LOCAL_PLAY, // 本地播放
    ONLINE_PLAY; // 在线播放
}
