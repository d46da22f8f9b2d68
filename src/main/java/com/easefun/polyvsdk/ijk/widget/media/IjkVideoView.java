/*
 * Plays one video URI at a time by creating a player in openVideo and binding it to a render view
 * child that it keeps as the bottom layer. Two fields follow the player: currentState holds what
 * the player has reached, and targetState holds what the caller last asked for. A start or seek
 * that arrives before preparation finishes is recorded in targetState or seekWhenPrepared, and the
 * prepared callback carries it out. Player events come in through the private listener fields,
 * which update state and video size and then pass the event on to the caller's listeners and the
 * media controller. release, suspend and stopPlayback drop the player but keep the URI, so resume
 * can open it again.
 */
package com.easefun.polyvsdk.ijk.widget.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * The low-level player view: it creates the player for a video URI, puts a render view in itself,
 * follows the player's states (idle, preparing, prepared, playing, paused, completed, error), and
 * passes the player's events on to its listeners and its media controller.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

    /**
     * isInPlaybackState counts PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as playable, and
     * counts ERROR, IDLE and PREPARING as not playable.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * setRender maps RENDER_NONE to no render view and maps any other value to a new
     * TextureRenderView.
     */
    public static final int RENDER_NONE = 0;
    public static final int RENDER_TEXTURE_VIEW = 2;

    /** The one kind of player there is. */
    public static final int PLAYER_IJK = 2;

    /**
     * Kept after the player is released, so that resume can reopen it; only clearUri sets it back
     * to null.
     */
    private Uri uri;
    private int currentState = STATE_IDLE;
    /**
     * Can run ahead of currentState: a start() during PREPARING sets this to PLAYING, and the
     * prepared callback then starts playback.
     */
    private int targetState = STATE_IDLE;
    private IMediaPlayer mediaPlayer;
    private IRenderView renderView;
    private int render = RENDER_TEXTURE_VIEW;
    private IMediaController mediaController;
    private int videoWidth;
    private int videoHeight;
    private int currentBufferPercentage;
    /**
     * A position in milliseconds saved by seekTo outside a playback state; 0 means no seek is
     * pending, and setVideoURI clears it.
     */
    private long seekWhenPrepared;
    /**
     * Stored so that createPlayer can give each new player the same speed.
     */
    private float speed = 1f;
    /**
     * Applied again to each new render view in setRenderView.
     */
    private int currentAspectRatio = IRenderView.AR_ASPECT_FIT_PARENT;
    /**
     * Read only in createPlayer, so a change here affects only players created afterwards.
     */
    private Object[][] optionParameters;
    private boolean clearCanvasInStart;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    public IjkVideoView(Context context) {
        super(context);
        // Field initializers run before this body, so render already holds RENDER_TEXTURE_VIEW and
        // this call adds the first TextureRenderView child.
        setRender(render);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRender(render);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRender(render);
    }

    @TargetApi(21)
    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setRender(render);
    }

    /**
     * currentState is set first so that the seekTo and start calls below see a playback state and
     * reach the player. For example, seekTo(5000) during PREPARING stores 5000; here seekTo(5000)
     * then seeks and resets the stored value to 0.
     */
    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            currentState = STATE_PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            if (seekWhenPrepared != 0) {
                seekTo((int) seekWhenPrepared);
            }
            // If pause() came after start() while the player was preparing, targetState is PAUSED
            // and the video stays prepared but not started.
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    /**
     * COMPLETED still counts as a playback state, so a later start() goes straight to the player
     * without reopening the URI.
     */
    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    /**
     * Returns true only when the caller's listener exists and handles the error; with no listener
     * it returns false.
     */
    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (mediaController != null) {
                mediaController.hide();
            }
            return onErrorListener != null && onErrorListener.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    /**
     * The percentage is stored so that getBufferPercentage can answer between updates.
     */
    private final IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            currentBufferPercentage = percent;
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    /**
     * The sample aspect ratio arguments are not used; the render view measures itself again from
     * the new width and height.
     */
    private final IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            videoWidth = width;
            videoHeight = height;
            if (renderView != null) {
                renderView.setVideoSize(width, height);
            }
        }
    };

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    /**
     * Any seek pending from the previous URI is cleared before the new one opens.
     */
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /** Forgets the URI, so that {@link #resume()} opens nothing. */
    public void clearUri() {
        uri = null;
    }

    /**
     * Does nothing when no URI is set. The listeners are set before setDataSource and prepareAsync
     * so that no early event is missed. If the render view has no surface yet, bindTo only records
     * the player, and the surface is handed over in onSurfaceTextureAvailable.
     */
    private void openVideo() {
        if (uri == null) {
            return;
        }
        // false keeps targetState, so a start() asked for before this reopen still starts the new
        // player once it is prepared.
        release(false);
        if (clearCanvasInStart) {
            // Swaps in a new render view so that the old picture is not shown.
            setRender(render);
        }
        mediaPlayer = createPlayer(PLAYER_IJK);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
        currentBufferPercentage = 0;
        mediaPlayer.setDataSource(uri.toString());
        if (renderView != null) {
            renderView.bindTo(mediaPlayer);
        }
        mediaPlayer.prepareAsync();
        // attachMediaController runs after this line, so it enables the controller only when
        // isInPlaybackState is true; the prepared callback enables it later.
        currentState = STATE_PREPARING;
        attachMediaController();
    }

    /** Every playType gives the one player there is, with the option parameters set on it. */
    public IMediaPlayer createPlayer(int playType) {
        // playType is ignored. option[0] must be an Integer. String.valueOf turns the name and
        // value into text, so an entry such as {category, "name", 1} sets the value "1".
        IjkMediaPlayer player = new IjkMediaPlayer();
        if (optionParameters != null) {
            for (Object[] option : optionParameters) {
                player.setOption((Integer) option[0], String.valueOf(option[1]), String.valueOf(option[2]));
            }
        }
        player.setSpeed(speed);
        return player;
    }

    /** Each entry is {category, name, value}, set on each player created from now on. */
    public void setOptionParameters(Object[][] options) {
        // The array is stored by reference, so changes made to it later reach every player created
        // afterwards.
        optionParameters = options;
    }

    public void clearOptionParameters() {
        optionParameters = null;
    }

    /**
     * If there is no player yet, the new controller is attached later by openVideo.
     */
    public void setMediaController(IMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            // The controller is anchored to the parent when the parent is a View; otherwise it is
            // anchored to this view.
            View anchor = getParent() instanceof View ? (View) getParent() : this;
            mediaController.setAnchorView(anchor);
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    /**
     * Clears both states but keeps the URI, so resume can reopen the same video. Does nothing when
     * there is no player.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    /**
     * With clearTargetState false, a pending start survives the release. When there is no player,
     * both states are left as they are.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    /** Takes the surface from the player and lets it go on. */
    public void releaseWithoutStop() {
        // Only the surface is detached: the player is kept, and currentState does not change.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
    }

    /**
     * targetState is kept, so after resume the prepared callback starts playback again if it was
     * PLAYING. The current position is not saved.
     */
    public void suspend() {
        release(false);
    }

    /**
     * Opens nothing after clearUri or before any URI has been set.
     */
    public void resume() {
        openVideo();
    }

    /** Puts a fresh render view in before each video, so that no picture of the last one stays. */
    public void clearCanvasInStart(boolean clear) {
        clearCanvasInStart = clear;
    }

    /**
     * targetState is set even when the player is not ready, so the prepared callback starts
     * playback later.
     */
    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    /**
     * Pauses the player only if it is playing; setting targetState to PAUSED also cancels a start
     * that is waiting for preparation.
     */
    @Override
    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /**
     * Returns -1 until the player is prepared, and also after an error or a release.
     */
    @Override
    public int getDuration() {
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Outside a playback state the position is only saved; a later call replaces the earlier one.
     */
    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * Returns 0 with no player; openVideo also resets the stored value to 0 for each new player.
     */
    @Override
    public int getBufferPercentage() {
        return mediaPlayer != null ? currentBufferPercentage : 0;
    }

    /**
     * canPause, canSeekBackward and canSeekForward are constant true for every source.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public boolean isInPlaybackStateForwarding() {
        return isInPlaybackState();
    }

    /**
     * The speed is stored for future players and applied at once to the current one.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (mediaPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) mediaPlayer).setSpeed(speed);
        }
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Returns null when there is no player; getSelectedTrack returns -1 in that case.
     */
    public ITrackInfo[] getTrackInfo() {
        return mediaPlayer == null ? null : mediaPlayer.getTrackInfo();
    }

    public int getSelectedTrack(int trackType) {
        return mediaPlayer instanceof IjkMediaPlayer ? ((IjkMediaPlayer) mediaPlayer).getSelectedTrack(trackType) : -1;
    }

    public void selectTrack(int track) {
        if (mediaPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) mediaPlayer).selectTrack(track);
        }
    }

    public void deselectTrack(int track) {
        if (mediaPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) mediaPlayer).deselectTrack(track);
        }
    }

    /**
     * These getters give callers the state codes to compare with getCurrentState.
     */
    public int getStatePreparingCode() {
        return STATE_PREPARING;
    }

    public int getStateIdleCode() {
        return STATE_IDLE;
    }

    public int getStatePreparedCode() {
        return STATE_PREPARED;
    }

    public int getStatePlaybackCompletedCode() {
        return STATE_PLAYBACK_COMPLETED;
    }

    public int getStatePauseCode() {
        return STATE_PAUSED;
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * The value is also stored, so render views created later get it in setRenderView.
     */
    public void setCurrentAspectRatio(int aspectRatio) {
        currentAspectRatio = aspectRatio;
        if (renderView != null) {
            renderView.setAspectRatio(aspectRatio);
        }
    }

    public int getCurrentAspectRatio() {
        return currentAspectRatio;
    }

    /** Moves to the next aspect ratio rule and returns it. */
    public int toggleAspectRatio() {
        // Cycles through the four rules: 1 gives 2, and 3 gives (3 + 1) % 4 = 0, which is
        // AR_ASPECT_FIT_PARENT.
        setCurrentAspectRatio((currentAspectRatio + 1) % 4);
        return currentAspectRatio;
    }

    /** There is one kind of player, so it stays. */
    public int togglePlayer() {
        return PLAYER_IJK;
    }

    /** There is one kind of render view, so it stays. */
    public int toggleRender() {
        return render;
    }

    /**
     * Builds a new TextureRenderView on every call, even when render has not changed.
     */
    public void setRender(int render) {
        this.render = render;
        setRenderView(render == RENDER_NONE ? null : new TextureRenderView(getContext()));
    }

    /**
     * Removes the old view, then gives the new one the current aspect ratio, the known video size
     * and the current player, so it can draw at once.
     */
    public void setRenderView(IRenderView renderView) {
        if (this.renderView != null) {
            removeView(this.renderView.getView());
        }
        this.renderView = renderView;
        if (renderView == null) {
            return;
        }
        renderView.setAspectRatio(currentAspectRatio);
        // A size of 0 means none is known yet; sizeChangedListener supplies it later.
        if (videoWidth > 0 && videoHeight > 0) {
            renderView.setVideoSize(videoWidth, videoHeight);
        }
        // Index 0 puts the picture beneath any other children of this layout, centered at its
        // measured size.
        addView(renderView.getView(), 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (mediaPlayer != null) {
            renderView.bindTo(mediaPlayer);
        }
    }

    public IRenderView getRenderView() {
        return renderView;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** A texture render view has no SurfaceHolder. */
    public SurfaceHolder getSurfaceHolder() {
        return null;
    }

    /** Draws on a TextureView, measured to the picture by the aspect ratio rule. */
    private static class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {
        /**
         * The surface made from the texture is kept so that a player bound later can be handed it
         * at once.
         */
        private int videoWidth;
        private int videoHeight;
        private int aspectRatio;
        private IMediaPlayer player;
        private Surface surface;

        TextureRenderView(Context context) {
            super(context);
            setSurfaceTextureListener(this);
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void setVideoSize(int videoWidth, int videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            requestLayout();
        }

        @Override
        public void setAspectRatio(int aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }

        /**
         * Storing the player lets onSurfaceTextureAvailable hand it the surface when the surface
         * is created after this call.
         */
        @Override
        public void bindTo(IMediaPlayer player) {
            this.player = player;
            if (surface != null) {
                player.setSurface(surface);
            }
        }

        /**
         * Uses the spec sizes as they are when the video size is unknown or the rule is
         * AR_MATCH_PARENT. For AR_ASPECT_WRAP_CONTENT, each side is capped on its own: a 1920x1080
         * video in a 1080x1920 spec gives 1080x1080.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (videoWidth > 0 && videoHeight > 0 && aspectRatio != AR_MATCH_PARENT) {
                if (aspectRatio == AR_ASPECT_WRAP_CONTENT) {
                    width = Math.min(width, videoWidth);
                    height = Math.min(height, videoHeight);
                } else if (((long) videoWidth * height > (long) width * videoHeight) == (aspectRatio == AR_ASPECT_FIT_PARENT)) {
                    height = (int) ((long) width * videoHeight / videoWidth);
                } else {
                    width = (int) ((long) height * videoWidth / videoHeight);
                }
            }
            setMeasuredDimension(width, height);
        }

        /**
         * Called by TextureView once its texture exists, which can be after bindTo.
         */
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            surface = new Surface(surfaceTexture);
            if (player != null) {
                player.setSurface(surface);
            }
        }

        /**
         * The player is detached before the surface is released. Returning true lets the
         * TextureView release the SurfaceTexture itself.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (player != null) {
                player.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    }
}
