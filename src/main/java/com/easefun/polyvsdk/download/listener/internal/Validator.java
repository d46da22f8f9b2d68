/*
 * Single check with no arguments that reports its outcome as a boolean.
 */
package com.easefun.polyvsdk.download.listener.internal;

public interface Validator {

    boolean validate();
}
