/*
 * Stores one listener per event type for a video view and delivers player, playback-state and
 * gesture events to those listeners on the Android main thread. Setters only overwrite a field.
 * Subclasses raise events through the protected call methods, which post a Runnable to a
 * main-looper Handler and check the field again when it runs, so a listener cleared in the
 * meantime is skipped. For events with a numbered "2" variant, the entry method posts the
 * variant-2 callback first, so it runs before the player-carrying one. Error entry points also
 * hand exception details to the log-file writer after posting, and clearListener empties every
 * slot at once.
 */
package com.easefun.polyvsdk.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnBufferingUpdateListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnBufferingUpdateListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreloadPlayListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Abstract layer between the layout class and the concrete view, holding listener registration and
 * dispatch. Advertisement and teaser listeners are stored here, but this class never invokes them;
 * subclasses read them through the protected getters near the end.
 */
abstract class PolyvVideoViewListenerEvent extends PolyvVideoViewLayout implements IPolyvVideoViewListenerEvent {
    /**
     * Each field holds at most one listener. Registering again replaces the previous one, and null
     * means nothing is notified. No synchronization guards them: the setter thread writes them,
     * and they are read both on the calling thread (the outer null check) and on the main thread
     * (the inner check).
     */
    private IPolyvOnBufferingUpdateListener onBufferingUpdateListener = null;
    private IPolyvOnBufferingUpdateListener2 onBufferingUpdateListener2 = null;
    private IPolyvOnPlayPauseListener onPlayPauseListener = null;
    private IPolyvOnPreloadPlayListener onPreloadPlayListener = null;
    private IPolyvOnVideoStatusListener onVideoStatusListener = null;
    private IPolyvOnVideoPlayErrorListener onVideoPlayErrorListener = null;
    private IPolyvOnVideoPlayErrorListener2 onVideoPlayErrorListener2 = null;
    private IPolyvOnCompletionListener onCompletionListener = null;
    private IPolyvOnCompletionListener2 onCompletionListener2 = null;
    private IPolyvOnPreparedListener onPreparedListener = null;
    private IPolyvOnPreparedListener2 onPreparedListener2 = null;
    private IPolyvOnErrorListener onErrorListener = null;
    private IPolyvOnErrorListener2 onErrorListener2 = null;
    private IPolyvOnInfoListener onInfoListener = null;
    private IPolyvOnInfoListener2 onInfoListener2 = null;
    private IPolyvOnSeekCompleteListener onSeekCompleteListener = null;
    private IPolyvOnSeekCompleteListener2 onSeekCompleteListener2 = null;
    private IPolyvOnVideoSizeChangedListener onVideoSizeChangedListener = null;
    private IPolyvOnVideoSizeChangedListener2 onVideoSizeChangedListener2 = null;
    private IPolyvOnAdvertisementOutListener onAdvertisementOutListener = null;
    private IPolyvOnAdvertisementOutListener2 onAdvertisementOutListener2 = null;
    private IPolyvOnAdvertisementCountDownListener onAdvertisementCountDownListener = null;
    private IPolyvOnAdvertisementEventListener onAdvertisementEventListener = null;
    private IPolyvOnAdvertisementEventListener2 onAdvertisementEventListener2 = null;
    private IPolyvOnTeaserOutListener onTeaserOutListener = null;
    private IPolyvOnTeaserCountDownListener onTeaserCountDownListener = null;
    private IPolyvOnGestureLeftUpListener onGestureLeftUpListener = null;
    private IPolyvOnGestureLeftDownListener onGestureLeftDownListener = null;
    private IPolyvOnGestureRightUpListener onGestureRightUpListener = null;
    private IPolyvOnGestureRightDownListener onGestureRightDownListener = null;
    private IPolyvOnGestureSwipeLeftListener onGestureSwipeLeftListener = null;
    private IPolyvOnGestureSwipeRightListener onGestureSwipeRightListener = null;
    private IPolyvOnGestureClickListener onGestureClickListener = null;
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread calls a
     * call method, for example a player callback thread. It is created during field
     * initialisation, before any constructor body runs, so it is ready as soon as the super
     * constructor returns.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * All four constructors only forward to the matching layout constructor; listener fields start
     * as null and the handler is already created.
     */
    public PolyvVideoViewListenerEvent(Context context) {
        super(context);
    }

    public PolyvVideoViewListenerEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvVideoViewListenerEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument View constructor exists from API level 21, so this overload must only be
     * used on devices at that level or higher.
     */
    @TargetApi(21)
    public PolyvVideoViewListenerEvent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Setters only store the reference and post nothing. A listener registered after an event was
     * raised does not receive that event, and passing null turns delivery for that slot off.
     */
    @Override
    public void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    @Override
    public void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener2 l) {
        onBufferingUpdateListener2 = l;
    }

    @Override
    public void setOnPlayPauseListener(IPolyvOnPlayPauseListener l) {
        onPlayPauseListener = l;
    }

    @Override
    public void setOnPreloadPlayListener(IPolyvOnPreloadPlayListener l) {
        onPreloadPlayListener = l;
    }

    /**
     * Forwards to setOnVideoPlayErrorListener, so both names write the same field and the later
     * call wins.
     */
    @Override
    public void setOnVideoPlayErrorLisener(IPolyvOnVideoPlayErrorListener l) {
        setOnVideoPlayErrorListener(l);
    }

    @Override
    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener l) {
        onVideoPlayErrorListener = l;
    }

    /**
     * Separate slot from the one above. Both error variants can be registered together, and each
     * receives its own callback for the same error.
     */
    @Override
    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 l) {
        onVideoPlayErrorListener2 = l;
    }

    @Override
    public void setOnVideoStatusListener(IPolyvOnVideoStatusListener l) {
        onVideoStatusListener = l;
    }

    @Override
    public void setOnCompletionListener(IPolyvOnCompletionListener l) {
        onCompletionListener = l;
    }

    @Override
    public void setOnCompletionListener(IPolyvOnCompletionListener2 l) {
        onCompletionListener2 = l;
    }

    @Override
    public void setOnPreparedListener(IPolyvOnPreparedListener l) {
        onPreparedListener = l;
    }

    @Override
    public void setOnPreparedListener(IPolyvOnPreparedListener2 l) {
        onPreparedListener2 = l;
    }

    @Override
    public void setOnErrorListener(IPolyvOnErrorListener l) {
        onErrorListener = l;
    }

    @Override
    public void setOnErrorListener(IPolyvOnErrorListener2 l) {
        onErrorListener2 = l;
    }

    @Override
    public void setOnInfoListener(IPolyvOnInfoListener l) {
        onInfoListener = l;
    }

    @Override
    public void setOnInfoListener(IPolyvOnInfoListener2 l) {
        onInfoListener2 = l;
    }

    @Override
    public void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 l) {
        onSeekCompleteListener2 = l;
    }

    @Override
    public void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener l) {
        onVideoSizeChangedListener = l;
    }

    @Override
    public void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener2 l) {
        onVideoSizeChangedListener2 = l;
    }

    @Override
    public void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener l) {
        onAdvertisementOutListener = l;
    }

    @Override
    public void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener2 l) {
        onAdvertisementOutListener2 = l;
    }

    @Override
    public void setOnAdvertisementCountDownListener(IPolyvOnAdvertisementCountDownListener l) {
        onAdvertisementCountDownListener = l;
    }

    @Override
    public void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener l) {
        onAdvertisementEventListener = l;
    }

    @Override
    public void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener2 l) {
        onAdvertisementEventListener2 = l;
    }

    @Override
    public void setOnTeaserOutListener(IPolyvOnTeaserOutListener l) {
        onTeaserOutListener = l;
    }

    @Override
    public void setOnTeaserCountDownListener(IPolyvOnTeaserCountDownListener l) {
        onTeaserCountDownListener = l;
    }

    @Override
    public void setOnGestureLeftUpListener(IPolyvOnGestureLeftUpListener l) {
        onGestureLeftUpListener = l;
    }

    @Override
    public void setOnGestureLeftDownListener(IPolyvOnGestureLeftDownListener l) {
        onGestureLeftDownListener = l;
    }

    @Override
    public void setOnGestureRightUpListener(IPolyvOnGestureRightUpListener l) {
        onGestureRightUpListener = l;
    }

    @Override
    public void setOnGestureRightDownListener(IPolyvOnGestureRightDownListener l) {
        onGestureRightDownListener = l;
    }

    @Override
    public void setOnGestureSwipeLeftListener(IPolyvOnGestureSwipeLeftListener l) {
        onGestureSwipeLeftListener = l;
    }

    @Override
    public void setOnGestureSwipeRightListener(IPolyvOnGestureSwipeRightListener l) {
        onGestureSwipeRightListener = l;
    }

    @Override
    public void setOnGestureClickListener(IPolyvOnGestureClickListener l) {
        onGestureClickListener = l;
    }

    /**
     * Posts to the variant-2 listener first, then to this one. Handler messages run in FIFO order,
     * so when both are set, variant 2 sees the percent first. With percent 40, the main thread
     * runs onBufferingUpdate(40) and then onBufferingUpdate(player, 40).
     */
    protected void callOnBufferingUpdateListener(final IMediaPlayer player, final int percent) {
        callOnBufferingUpdateListener2(percent);
        if (onBufferingUpdateListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The second null check matters because clearListener or a setter may null the
                    // field between post and run. Without it, the Runnable would throw a
                    // NullPointerException on the main thread.
                    if (onBufferingUpdateListener != null)
                        onBufferingUpdateListener.onBufferingUpdate(player, percent);
                }
            });
        }
    }

    /**
     * Same post-then-recheck pattern as the caller, but without the player argument. It is
     * private, so it only fires as part of callOnBufferingUpdateListener.
     */
    private void callOnBufferingUpdateListener2(final int percent) {
        if (onBufferingUpdateListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onBufferingUpdateListener2 != null)
                        onBufferingUpdateListener2.onBufferingUpdate(percent);
                }
            });
        }
    }

    /**
     * Only reports that playback started. Nothing here tracks whether the view is actually
     * playing, so repeated calls post repeated onPlay callbacks.
     */
    protected void callOnPlayPauseListenerPlay() {
        if (onPlayPauseListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPlayPauseListener != null)
                        onPlayPauseListener.onPlay();
                }
            });
        }
    }

    protected void callOnPlayPauseListenerPause() {
        if (onPlayPauseListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPlayPauseListener != null)
                        onPlayPauseListener.onPause();
                }
            });
        }
    }

    /**
     * Also reached from callOnCompletionListener2, so every completion event notifies the
     * play/pause listener before either completion listener.
     */
    protected void callOnPlayPauseListenerCompletion() {
        if (onPlayPauseListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPlayPauseListener != null)
                        onPlayPauseListener.onCompletion();
                }
            });
        }
    }

    /**
     * Uses the same post-and-recheck pattern as the play/pause events, calling onPlay on the
     * preload listener slot, which is independent of the play/pause slot.
     */
    protected void callOnPreloadPlayListener() {
        if (onPreloadPlayListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPreloadPlayListener != null)
                        onPreloadPlayListener.onPlay();
                }
            });
        }
    }

    /**
     * The status code is passed through unchanged. This class gives it no meaning and does no
     * filtering or de-duplication.
     */
    protected void callOnVideoStatusListener(final int status) {
        if (onVideoStatusListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoStatusListener != null)
                        onVideoStatusListener.onStatus(status);
                }
            });
        }
    }

    /**
     * Convenience overload: both lists default to null before reaching the five-argument version.
     */
    protected void callOnVideoPlayErrorListener(int errorType, String what, String msg) {
        callOnVideoPlayErrorListener(errorType, what, msg, null);
    }

    /**
     * Fills only the second list with null. The exception list given by the caller is passed on to
     * the logger.
     */
    protected void callOnVideoPlayErrorListener(int errorType, String what, String msg, List<String> exceptionList) {
        callOnVideoPlayErrorListener(errorType, what, msg, exceptionList, null);
    }

    /**
     * Variant 2 receives the raw errorType int, while variant 1 receives an ErrorReason built from
     * ErrorType.getErrorType(errorType). Only errorType reaches the listeners; what, msg and both
     * lists are used only for logging.
     */
    protected void callOnVideoPlayErrorListener(final int errorType, String what, String msg, List<String> exceptionList, List<String> list) {
        callOnVideoPlayErrorListener2(errorType);
        if (onVideoPlayErrorListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoPlayErrorListener != null)
                        onVideoPlayErrorListener.onVideoPlayError(new IjkVideoView.ErrorReason(IjkVideoView.ErrorReason.ErrorType.getErrorType(errorType)));
                }
            });
        }
        // Runs synchronously on the caller's thread after the callbacks are posted, and runs
        // whether or not any listener is registered, so error details are written out even when no
        // one listens.
        PolyvLogFile.extractLogcat2File(what, msg, exceptionList, list);
    }

    /**
     * Takes only the int code, so no ErrorReason is built for this variant.
     */
    private void callOnVideoPlayErrorListener2(final int errorType) {
        if (onVideoPlayErrorListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoPlayErrorListener2 != null)
                        onVideoPlayErrorListener2.onVideoPlayError(errorType);
                }
            });
        }
    }

    /**
     * A completion posts up to three callbacks in a fixed order: play/pause onCompletion, then
     * onCompletionListener2, then this listener with the player.
     */
    protected void callOnCompletionListener(final IMediaPlayer player) {
        callOnCompletionListener2();
        if (onCompletionListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onCompletionListener != null)
                        onCompletionListener.onCompletion(player);
                }
            });
        }
    }

    /**
     * Calls the play/pause completion hook before its own post, which puts that callback ahead in
     * the queue. Removing that call would stop play/pause listeners from ever hearing about
     * completion.
     */
    private void callOnCompletionListener2() {
        callOnPlayPauseListenerCompletion();
        if (onCompletionListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onCompletionListener2 != null)
                        onCompletionListener2.onCompletion();
                }
            });
        }
    }

    /**
     * Variant 2 is queued before this one, so a prepared listener without the player argument
     * always runs first when both are set.
     */
    protected void callOnPreparedListener(final IMediaPlayer player) {
        callOnPreparedListener2();
        if (onPreparedListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPreparedListener != null)
                        onPreparedListener.onPrepared(player);
                }
            });
        }
    }

    private void callOnPreparedListener2() {
        if (onPreparedListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPreparedListener2 != null)
                        onPreparedListener2.onPrepared();
                }
            });
        }
    }

    /**
     * The error overloads fill the missing lists with null, like the video-play error overloads.
     */
    protected void callOnErrorListener(final IMediaPlayer player, final int what, final int extra, String exceptionWhat, String exceptionMsg) {
        callOnErrorListener(player, what, extra, exceptionWhat, exceptionMsg, null);
    }

    protected void callOnErrorListener(final IMediaPlayer player, final int what, final int extra, String exceptionWhat, String exceptionMsg, List<String> exceptionList) {
        callOnErrorListener(player, what, extra, exceptionWhat, exceptionMsg, exceptionList, null);
    }

    /**
     * Variant 2 gets no details at all. Variant 1 receives player, what and extra unchanged, and
     * exceptionWhat, exceptionMsg and the lists go only to PolyvLogFile.
     */
    protected void callOnErrorListener(final IMediaPlayer player, final int what, final int extra, String exceptionWhat, String exceptionMsg, List<String> exceptionList, List<String> list) {
        callOnErrorListener2();
        if (onErrorListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null)
                        onErrorListener.onError(player, what, extra);
                }
            });
        }
        // As in the video-play error path, logging happens on the calling thread and is
        // independent of whether a listener is set.
        PolyvLogFile.extractLogcat2File(exceptionWhat, exceptionMsg, exceptionList, list);
    }

    /**
     * Called before the variant-1 post, so its argument-less onError is queued first.
     */
    private void callOnErrorListener2() {
        if (onErrorListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener2 != null)
                        onErrorListener2.onError();
                }
            });
        }
    }

    /**
     * Both variants receive the same what and extra values. Variant 2 is queued first, and this
     * method does not interpret or filter the codes.
     */
    protected void callOnInfoListener(final IMediaPlayer player, final int what, final int extra) {
        callOnInfoListener2(what, extra);
        if (onInfoListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener != null)
                        onInfoListener.onInfo(player, what, extra);
                }
            });
        }
    }

    /**
     * Posts only the two codes. The player reference is not passed to this variant.
     */
    private void callOnInfoListener2(final int what, final int extra) {
        if (onInfoListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener2 != null)
                        onInfoListener2.onInfo(what, extra);
                }
            });
        }
    }

    /**
     * Variant 2 is queued before the player-carrying variant, the same ordering as the other
     * paired events.
     */
    protected void callOnSeekCompleteListener(final IMediaPlayer player) {
        callOnSeekCompleteListener2();
        if (onSeekCompleteListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onSeekCompleteListener != null)
                        onSeekCompleteListener.onSeekComplete(player);
                }
            });
        }
    }

    /**
     * The callback takes no arguments, so seek position or result are not reported through this
     * variant.
     */
    private void callOnSeekCompleteListener2() {
        if (onSeekCompleteListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onSeekCompleteListener2 != null)
                        onSeekCompleteListener2.onSeekComplete();
                }
            });
        }
    }

    /**
     * width, height, sarNum and sarDen go to both listeners unchanged, variant 2 first.
     */
    protected void callOnVideoSizeChangedListener(final IMediaPlayer player, final int width, final int height, final int sarNum, final int sarDen) {
        callOnVideoSizeChangedListener2(width, height, sarNum, sarDen);
        if (onVideoSizeChangedListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoSizeChangedListener != null)
                        onVideoSizeChangedListener.onVideoSizeChanged(player, width, height, sarNum, sarDen);
                }
            });
        }
    }

    /**
     * Private helper that only the method above calls, which is what makes variant 2 run first.
     * The values are captured as finals and delivered unchanged.
     */
    private void callOnVideoSizeChangedListener2(final int width, final int height, final int sarNum, final int sarDen) {
        if (onVideoSizeChangedListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoSizeChangedListener2 != null)
                        onVideoSizeChangedListener2.onVideoSizeChanged(width, height, sarNum, sarDen);
                }
            });
        }
    }

    /**
     * Every gesture event has its own slot and its own method. isFull and direction are captured
     * as finals and forwarded unchanged, with no paired variant.
     */
    protected void callOnGestureLeftUpListener(final boolean isFull, final boolean direction) {
        if (onGestureLeftUpListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureLeftUpListener != null)
                        onGestureLeftUpListener.callback(isFull, direction);
                }
            });
        }
    }

    /**
     * Same dispatch as the other gesture methods, delivered to the left-down slot.
     */
    protected void callOnGestureLeftDownListener(final boolean isFull, final boolean direction) {
        if (onGestureLeftDownListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureLeftDownListener != null)
                        onGestureLeftDownListener.callback(isFull, direction);
                }
            });
        }
    }

    /**
     * Same dispatch as the other gesture methods, delivered to the right-up slot.
     */
    protected void callOnGestureRightUpListener(final boolean isFull, final boolean direction) {
        if (onGestureRightUpListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureRightUpListener != null)
                        onGestureRightUpListener.callback(isFull, direction);
                }
            });
        }
    }

    /**
     * Same dispatch as the other gesture methods, delivered to the right-down slot.
     */
    protected void callOnGestureRightDownListener(final boolean isFull, final boolean direction) {
        if (onGestureRightDownListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureRightDownListener != null)
                        onGestureRightDownListener.callback(isFull, direction);
                }
            });
        }
    }

    /**
     * Same dispatch as the other gesture methods, delivered to the swipe-left slot.
     */
    protected void callOnGestureSwipeLeftListener(final boolean isFull, final boolean direction) {
        if (onGestureSwipeLeftListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureSwipeLeftListener != null)
                        onGestureSwipeLeftListener.callback(isFull, direction);
                }
            });
        }
    }

    /**
     * Same dispatch as the other gesture methods, delivered to the swipe-right slot.
     */
    protected void callOnGestureSwipeRightListener(final boolean isFull, final boolean direction) {
        if (onGestureSwipeRightListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureSwipeRightListener != null)
                        onGestureSwipeRightListener.callback(isFull, direction);
                }
            });
        }
    }

    /**
     * Click shares the boolean-pair callback shape of the other gestures, so a click also reports
     * isFull and direction.
     */
    protected void callOnGestureClickListener(final boolean isFull, final boolean direction) {
        if (onGestureClickListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureClickListener != null)
                        onGestureClickListener.callback(isFull, direction);
                }
            });
        }
    }

    /**
     * Unlike the call methods, these getters hand out the stored reference directly. Callers must
     * check for null themselves and choose their own thread, because nothing is posted to the
     * handler.
     */
    protected IPolyvOnAdvertisementOutListener getOnAdvertisementOutListener() {
        return onAdvertisementOutListener;
    }

    protected IPolyvOnAdvertisementOutListener2 getOnAdvertisementOutListener2() {
        return onAdvertisementOutListener2;
    }

    protected IPolyvOnAdvertisementCountDownListener getOnAdvertisementCountDownListener() {
        return onAdvertisementCountDownListener;
    }

    protected IPolyvOnAdvertisementEventListener getOnAdvertisementEventListener() {
        return onAdvertisementEventListener;
    }

    protected IPolyvOnAdvertisementEventListener2 getOnAdvertisementEventListener2() {
        return onAdvertisementEventListener2;
    }

    protected IPolyvOnTeaserOutListener getOnTeaserOutListener() {
        return onTeaserOutListener;
    }

    protected IPolyvOnTeaserCountDownListener getOnTeaserCountDownListener() {
        return onTeaserCountDownListener;
    }

    /**
     * Nulls every listener slot but leaves the handler and its queued messages in place. Runnables
     * already posted still run, but their inner null check skips the callback, so no listener is
     * called after this returns. Listeners must be registered again before they receive any new
     * events.
     */
    protected void clearListener() {
        onBufferingUpdateListener = null;
        onBufferingUpdateListener2 = null;
        onPlayPauseListener = null;
        onPreloadPlayListener = null;
        onVideoStatusListener = null;
        onVideoPlayErrorListener = null;
        onVideoPlayErrorListener2 = null;
        onCompletionListener = null;
        onCompletionListener2 = null;
        onPreparedListener = null;
        onPreparedListener2 = null;
        onErrorListener = null;
        onErrorListener2 = null;
        onInfoListener = null;
        onInfoListener2 = null;
        onSeekCompleteListener = null;
        onSeekCompleteListener2 = null;
        onVideoSizeChangedListener = null;
        onVideoSizeChangedListener2 = null;
        onAdvertisementOutListener = null;
        onAdvertisementOutListener2 = null;
        onAdvertisementCountDownListener = null;
        onAdvertisementEventListener = null;
        onAdvertisementEventListener2 = null;
        onTeaserOutListener = null;
        onTeaserCountDownListener = null;
        onGestureLeftUpListener = null;
        onGestureLeftDownListener = null;
        onGestureRightUpListener = null;
        onGestureRightDownListener = null;
        onGestureSwipeLeftListener = null;
        onGestureSwipeRightListener = null;
        onGestureClickListener = null;
    }

}
