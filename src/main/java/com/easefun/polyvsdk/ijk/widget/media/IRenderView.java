package com.easefun.polyvsdk.ijk.widget.media;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The view a player draws its pictures on, sized to the picture by its aspect ratio rule.
 */
public interface IRenderView {

    /** Keeps the picture's shape, inside the view. */
    int AR_ASPECT_FIT_PARENT = 0;
    /** Stretches the picture to the view. */
    int AR_MATCH_PARENT = 1;
    /** Keeps the picture's shape, filling the view (cut at its edges). */
    int AR_ASPECT_FILL_PARENT = 2;
    /** The picture's own size, at most the view's. */
    int AR_ASPECT_WRAP_CONTENT = 3;

    View getView();

    void setVideoSize(int videoWidth, int videoHeight);

    void setAspectRatio(int aspectRatio);

    /** Hands the view's surface to the player, now or once the surface exists. */
    void bindTo(IMediaPlayer player);
}
