/*
 * Contract for the ijk-based view that performs playback. It adds lifecycle calls (resume,
 * suspend, release, stop), source setting, track selection, speed, render and aspect-ratio
 * control, listener registration and access to the underlying IMediaPlayer and SurfaceHolder to
 * the basic player-control methods. The state-code getters expose the view's numeric state
 * constants so values from getCurrentState() can be compared without hard-coding them.
 */
package com.easefun.polyvsdk.video;

import android.net.Uri;
import android.view.SurfaceHolder;

import com.easefun.polyvsdk.ijk.widget.media.IRenderView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public interface IPolyvIjkVideoView extends IPolyvMediaPlayerControl {

    void resume();

    void suspend();

    /**
     * The flag decides whether the target state is also cleared; releaseWithoutStop below is a
     * separate variant.
     */
    void release(boolean clearTargetState);

    void releaseWithoutStop();

    void stopPlayback();

    void setVideoPath(String path);

    void setVideoURI(Uri uri);

    void clearCanvasInStart(boolean clear);

    void setSpeed(float speed);

    float getSpeed();

    IRenderView getRenderView();

    ITrackInfo[] getTrackInfo();

    int getSelectedTrack(int trackType);

    void selectTrack(int track);

    void deselectTrack(int track);

    /**
     * These five getters each return one state constant; compare them with getCurrentState()
     * rather than with literal numbers.
     */
    int getStatePreparingCode();

    int getStateIdleCode();

    int getStatePreparedCode();

    int getStatePlaybackCompletedCode();

    int getStatePauseCode();

    int getCurrentState();

    IMediaPlayer createPlayer(int playType);

    /**
     * Options arrive as a two-dimensional array of rows, and clearOptionParameters is the paired
     * call to drop them.
     */
    void setOptionParameters(Object[][] options);

    void clearOptionParameters();

    void setCurrentAspectRatio(int aspectRatio);

    int getCurrentAspectRatio();

    /**
     * The toggle methods return an int instead of void, so a caller can read the value that is now
     * in effect.
     */
    int toggleAspectRatio();

    int togglePlayer();

    int toggleRender();

    int getVideoWidth();

    int getVideoHeight();

    IMediaPlayer getMediaPlayer();

    SurfaceHolder getSurfaceHolder();

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    /**
     * Distinct from the player-control checks; it reports the playback-state test of this ijk view
     * itself.
     */
    boolean isInPlaybackStateForwarding();

    void setMediaController(com.easefun.polyvsdk.ijk.widget.media.IMediaController controller);

    void setRender(int render);

    void setRenderView(IRenderView renderView);
}
