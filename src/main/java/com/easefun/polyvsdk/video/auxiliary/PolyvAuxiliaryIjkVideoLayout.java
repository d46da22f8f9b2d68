package com.easefun.polyvsdk.video.auxiliary;

import android.content.Context;
import android.util.AttributeSet;

import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;

/**
 * The ijk view inside the advert and teaser player, which plays its video adverts and teasers.
 */
class PolyvAuxiliaryIjkVideoLayout extends IjkVideoView implements IPolyvAuxiliaryIjkVideoView {

    private PolyvAuxiliaryVideoView auxiliaryVideoView = null;

    public PolyvAuxiliaryIjkVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAuxiliaryVideoView(PolyvAuxiliaryVideoView auxiliaryVideoView) {
        this.auxiliaryVideoView = auxiliaryVideoView;
    }
}
