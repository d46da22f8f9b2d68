/*
 * Callback with one no-argument method, onTick, that returns nothing.
 */
package com.easefun.polyvsdk.download.listener.internal;

public interface Ticker {

    void onTick();
}
