/*
 * Abstract FrameLayout base for the player view that adds no state or behavior of its own; each of
 * its four constructors passes its arguments unchanged to the matching FrameLayout constructor.
 */
package com.easefun.polyvsdk.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame the player view is built on.
 */
abstract class PolyvVideoViewLayout extends FrameLayout {

    public PolyvVideoViewLayout(Context context) {
        super(context);
    }

    public PolyvVideoViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvVideoViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API level 21, so this form must
     * not be called on older devices.
     */
    @TargetApi(21)
    public PolyvVideoViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
