/*
 * Callback pair for reporting a success or a failure, neither taking arguments.
 */
package com.easefun.polyvsdk.download.listener.internal;

public interface Lifecycle {

    void onSuccess();

    void onFailure();
}
