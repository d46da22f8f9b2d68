/*
 * Redeclares the Android MediaController.MediaPlayerControl playback methods, so Polyv players and
 * controllers share one control type.
 */
package com.easefun.polyvsdk.video;

import android.widget.MediaController;

public interface IPolyvMediaPlayerControl extends MediaController.MediaPlayerControl {

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int position);

    boolean isPlaying();

    int getBufferPercentage();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    void start();

}
