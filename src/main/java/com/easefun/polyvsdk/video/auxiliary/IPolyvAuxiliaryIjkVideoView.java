/*
 * Declares the package-private playback contract for an ijk-based video view. On top of the
 * standard MediaPlayerControl calls, it adds setting the source by path or Uri, registering
 * ijk-typed listeners, access to the underlying IMediaPlayer, integer state and pause codes,
 * render selection, and stop, clear and release.
 */
package com.easefun.polyvsdk.video.auxiliary;

import android.net.Uri;
import android.widget.MediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 对于视频的控制以及视频信息的获取
 */
interface IPolyvAuxiliaryIjkVideoView extends MediaController.MediaPlayerControl {
    void setVideoPath(String path);

    void setVideoURI(Uri uri);

    void setOnPreparedListener(final IMediaPlayer.OnPreparedListener listener);

    void setOnCompletionListener(final IMediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(final IMediaPlayer.OnErrorListener listener);

    void setOnInfoListener(final IMediaPlayer.OnInfoListener listener);

    IMediaPlayer getMediaPlayer();

    int getCurrentState();

    boolean isInPlaybackStateForwarding();

    int getStatePauseCode();

    void setRender(int render);

    void stopPlayback();

    void clearUri();

    void release(boolean cleartargetstate);
}
