/*
 * Declares how callers register callbacks on the video view: status, gestures, advertisements,
 * teaser, questions, subtitles, preload, play/pause and player events such as prepared,
 * completion, error, info, buffering, seek and size change. Most player events have deprecated
 * overloads that accept the ijk IMediaPlayer listener or an older Polyv listener, next to a
 * current one whose listener type ends in 2. Only setters are declared, with no getters or removal
 * methods. How a new registration relates to an earlier one is therefore left to the implementing
 * view.
 */
package com.easefun.polyvsdk.video;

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
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionAnswerTipsListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * PolyvVideoView 中回调给调用者的接口
 */
public interface IPolyvVideoViewListenerEvent {

    /**
     * 设置视频状态监听
     */
    void setOnVideoStatusListener(IPolyvOnVideoStatusListener listener);


    /**
     * 设置点击事件监听
     */
    void setOnGestureClickListener(IPolyvOnGestureClickListener listener);

    /**
     * 设置上下左右滑动事件监听
     */
    void setOnGestureLeftDownListener(IPolyvOnGestureLeftDownListener listener);

    /**
     * Each swipe direction has its own setter and listener type, so a handler implements only the
     * interfaces for the directions it needs.
     */
    void setOnGestureLeftUpListener(IPolyvOnGestureLeftUpListener listener);

    /**
     * Same pattern as the other gesture setters; no deprecated variant exists for the gesture
     * listeners.
     */
    void setOnGestureRightDownListener(IPolyvOnGestureRightDownListener listener);

    /**
     * Right-side gestures are split into up and down like the left side.
     */
    void setOnGestureRightUpListener(IPolyvOnGestureRightUpListener listener);

    /**
     * Horizontal swipes are registered separately from the side up/down gestures.
     */
    void setOnGestureSwipeLeftListener(IPolyvOnGestureSwipeLeftListener listener);

    /**
     * Last of the gesture setters; each takes a distinct interface type, so overload resolution
     * never clashes here.
     */
    void setOnGestureSwipeRightListener(IPolyvOnGestureSwipeRightListener listener);

    /**
     * @deprecated 用 {@link #setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2)}
     * 设置视频播放失败的监听
     */
    @Deprecated
    void setOnVideoPlayErrorLisener(IPolyvOnVideoPlayErrorListener listener);

    /**
     * @deprecated 用 {@link #setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2)}
     */
    @Deprecated
    void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener listener);

    /**
     * Current error setter; the name is overloaded by listener type, so a literal null argument
     * needs a cast to compile.
     */
    void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 listener);

    /**
     * @deprecated 用 {@link #setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener2)}
     * 设置广告视频播放事件监听
     */
    @Deprecated
    void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener listener);

    /**
     * Current advertisement-event setter; it takes the listener type ending in 2 instead of the
     * deprecated one above.
     */
    void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener2 listener);

    /**
     * 设置广告倒计时事件监听
     */
    void setOnAdvertisementCountDownListener(IPolyvOnAdvertisementCountDownListener listener);

    /**
     * @deprecated 用 {@link #setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener2)}
     * 设置广告结束事件监听
     */
    @Deprecated
    void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener listener);

    /**
     * Current advertisement-end setter, replacing the deprecated overload just above.
     */
    void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener2 listener);


    /**
     * Teaser events have a single listener type each, with no deprecated overloads.
     */
    void setOnTeaserOutListener(IPolyvOnTeaserOutListener listener);
    /**
     * The countdown listener is registered separately from the teaser-end listener.
     */
    void setOnTeaserCountDownListener(IPolyvOnTeaserCountDownListener listener);

    /**
     * @deprecated 用 {@link #setOnQuestionOutListener(IPolyvOnQuestionOutListener2)}
     * 设置问答事件监听
     */
    @Deprecated
    void setOnQuestionOutListener(IPolyvOnQuestionOutListener listener);

    /**
     * Current question setter; the deprecated overload takes the older listener type.
     */
    void setOnQuestionOutListener(IPolyvOnQuestionOutListener2 listener);

    /**
     *  设置问答题目的提示
     */
    void setOnQuestionAnswerTipsListener(IPolyvOnQuestionAnswerTipsListener listener);

    /**
     * @deprecated 用 {@link #setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener2)}
     */
    @Deprecated
    void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener listener);

    /**
     * Current size-change setter; with two overloads, null must be cast to pick one.
     */
    void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener2 listener);

    /**
     * @deprecated 用 {@link #setOnCompletionListener(IPolyvOnCompletionListener2)}
     */
    @Deprecated
    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    /**
     * Deprecated overload taking the older Polyv listener instead of the ijk IMediaPlayer one.
     */
    @Deprecated
    void setOnCompletionListener(IPolyvOnCompletionListener listener);

    /**
     * Current completion setter; with three overloads sharing the name, a literal null argument
     * will not compile without a cast.
     */
    void setOnCompletionListener(IPolyvOnCompletionListener2 listener);

    /**
     * @deprecated 用 {@link #setOnPreparedListener(IPolyvOnPreparedListener2)}
     */
    @Deprecated
    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

    /**
     * Deprecated overload taking the older Polyv prepared listener.
     */
    @Deprecated
    void setOnPreparedListener(IPolyvOnPreparedListener listener);

    /**
     * Current prepared setter, used in place of the two deprecated overloads above.
     */
    void setOnPreparedListener(IPolyvOnPreparedListener2 listener);

    /**
     * @deprecated 用 {@link #setOnErrorListener(IPolyvOnErrorListener2)}
     */
    @Deprecated
    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    /**
     * Deprecated overload taking the older Polyv error listener.
     */
    @Deprecated
    void setOnErrorListener(IPolyvOnErrorListener listener);

    /**
     * Current error-event setter, distinct from the video-play-error setters above.
     */
    void setOnErrorListener(IPolyvOnErrorListener2 listener);

    /**
     * @deprecated 用 {@link #setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener2)}
     */
    @Deprecated
    void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener);

    /**
     * Deprecated overload taking the older Polyv buffering listener.
     */
    @Deprecated
    void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener listener);

    /**
     * Current buffering setter, replacing the ijk and older Polyv overloads.
     */
    void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener2 listener);

    /**
     * In this group the deprecated overloads sit on both sides of the current one.
     */
    @Deprecated
    void setOnInfoListener(IPolyvOnInfoListener listener);

    /**
     * Current info setter; the ijk overload below is deprecated as well.
     */
    void setOnInfoListener(IPolyvOnInfoListener2 listener);

    /**
     * Deprecated overload taking the ijk IMediaPlayer info listener.
     */
    @Deprecated
    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    /**
     * @deprecated 用 {@link #setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2)}
     */
    @Deprecated
    void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener listener);

    /**
     * Current seek-completion setter; the deprecated overload takes the older listener type.
     */
    void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 listener);

    /**
     * Play and pause share one listener type, and no deprecated variant exists.
     */
    void setOnPlayPauseListener(IPolyvOnPlayPauseListener listener);

    /**
     * 设置 预加载播放监听器
     *
     * @param listener IPolyvOnPreloadPlayListener
     */
    void setOnPreloadPlayListener(IPolyvOnPreloadPlayListener listener);

    /**
     * Subtitle events have a single listener type with no overloads.
     */
    void setOnVideoSRTListener(IPolyvOnVideoSRTListener listener);

}
