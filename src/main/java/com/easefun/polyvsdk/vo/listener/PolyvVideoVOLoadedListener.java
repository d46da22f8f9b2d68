package com.easefun.polyvsdk.vo.listener;

/**
 * Told when a video's info has loaded; {@code Video.OnVideoLoaded} is its old name. Nothing calls
 * it here.
 */
public interface PolyvVideoVOLoadedListener {
}
