package com.easefun.polyvsdk.ijk.widget.media;

import android.view.View;
import android.widget.MediaController;

/**
 * A control bar that {@link IjkVideoView} shows, hides, enables and hands itself to.
 */
public interface IMediaController {

    void show();

    void show(int timeout);

    void hide();

    boolean isShowing();

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void showOnce(View view);
}
