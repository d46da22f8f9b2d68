/*
 * Redeclares the ijk widget's media-controller methods with @Override and adds @Deprecated to
 * setMediaPlayer and showOnce, steering callers away from those two; it declares no new methods of
 * its own.
 */
package com.easefun.polyvsdk.video;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController extends com.easefun.polyvsdk.ijk.widget.media.IMediaController{
    @Override
    void show();

    @Override
    void show(int timeout);

    @Override
    void hide();

    @Override
    boolean isShowing();

    @Override
    @Deprecated
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    @Override
    void setAnchorView(View view);

    @Override
    void setEnabled(boolean enabled);

    @Override
    @Deprecated
    void showOnce(View message);
}
