/*
 * Deprecated abstract controller that adds no behaviour: each constructor forwards its arguments
 * unchanged to the matching PolyvBaseMediaController constructor.
 */
package com.easefun.polyvsdk.ijk;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.easefun.polyvsdk.video.PolyvBaseMediaController;

@Deprecated
public abstract class IjkBaseMediaController extends PolyvBaseMediaController {

    public IjkBaseMediaController(Context context) {
        super(context);
    }

    public IjkBaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkBaseMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TargetApi only silences the lint check and adds no runtime guard, so callers on pre-Lollipop
     * devices must avoid this form.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IjkBaseMediaController(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
