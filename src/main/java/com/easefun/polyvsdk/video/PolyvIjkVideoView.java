/*
 * Package-private ijk video view that keeps a reference to an IPolyvVideoView. The reference
 * starts as null and changes only through setPolyvVideoView. PolyvBaseMediaController reads it
 * when handed this view, so it must be set before such a binding.
 */
package com.easefun.polyvsdk.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;

class PolyvIjkVideoView extends IjkVideoView implements IPolyvIjkVideoView {

    private IPolyvVideoView polyvVideoView = null;

    public PolyvIjkVideoView(Context context) {
        super(context);
    }

    public PolyvIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PolyvIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public IPolyvVideoView getPolyvVideoView() {
        return polyvVideoView;
    }

    public void setPolyvVideoView(IPolyvVideoView polyvVideoView) {
        this.polyvVideoView = polyvVideoView;
    }

}
