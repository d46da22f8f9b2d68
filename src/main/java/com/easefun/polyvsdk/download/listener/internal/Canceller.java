/*
 * Callback with one no-argument method, onCancel, that returns nothing.
 */
package com.easefun.polyvsdk.download.listener.internal;

public interface Canceller {

    void onCancel();
}
