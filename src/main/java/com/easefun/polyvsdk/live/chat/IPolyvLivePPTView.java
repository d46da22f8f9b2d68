package com.easefun.polyvsdk.live.chat;

/**
 * The view that draws a live class's slides beside the player; the player view keeps it for its
 * slide layout.
 */
public interface IPolyvLivePPTView {
}
