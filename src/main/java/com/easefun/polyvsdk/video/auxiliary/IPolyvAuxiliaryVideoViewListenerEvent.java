/*
 * Declares only listener registration for the auxiliary video view. Each setter takes one
 * callback, either for a playback event (prepared, completion, error, info, seek, size change,
 * play/pause) or for an auxiliary feature (advert and teaser countdown and exit, remind, end of
 * auxiliary playback). Six setters are overloaded pairs: a deprecated one takes an ijk
 * IMediaPlayer listener or an older Polyv listener, and a current one takes the numbered Polyv
 * variant. The static type of the argument decides which overload the compiler binds.
 */
package com.easefun.polyvsdk.video.auxiliary;

import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnAuxiliaryPlayEndListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnRemindCallbackListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener2;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Both overloads of a pair accept any reference, so a bare null argument such as
 * setOnErrorListener(null) is ambiguous and fails to compile. Cast the null to the intended
 * listener type to pick one.
 */
public interface IPolyvAuxiliaryVideoViewListenerEvent {
    /**
     * 注册一个回调，用于在媒体文件的播放状态被改变时调用
     */
    void setOnPlayPauseListener(IPolyvOnPlayPauseListener l);

    /**
     * 注册一个回调，用于辅助视频结束播放广告后调用
     */
    void setOnAuxiliaryPlayEndListener(IPolyvOnAuxiliaryPlayEndListener l);

    /**
     * This is the only setter here without a Javadoc and not named in the setOn...Listener
     * pattern. It has a single signature, so a bare null argument compiles without a cast.
     */
    void setOnRemindCallback(IPolyvOnRemindCallbackListener listener);

    /**
     * 设置暂停片头广告的回调
     */
    void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener2 listener);

    /**
     * 设置暂停片头广告的回调
     */
    void setOnTeaserOutListener(IPolyvOnTeaserOutListener listener);

    /**
     * 设置广告倒计时监听器
     */
    void setOnAdvertisementCountDownListener(IPolyvOnAdvertisementCountDownListener listener);

    /**
     * 设置片头广告倒计时监听器
     */
    void setOnTeaserCountDownListener(IPolyvOnTeaserCountDownListener listener);

    /**
     * 注册一个回调，用于在 MediaPlayer 被拖动时调用
     */
    void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 l);

    /**
     * 注册一个回调，用于在媒体文件准备好播放时调用
     */
    @Deprecated
    void setOnPreparedListener(IMediaPlayer.OnPreparedListener l);

    /**
     * 注册一个回调，用于在媒体文件准备好播放时调用
     */
    void setOnPreparedListener(IPolyvOnPreparedListener2 l);

    /**
     * 注册一个回调，用于在 MediaPlayer 播放完成时调用
     */
    @Deprecated
    void setOnCompletionListener(IMediaPlayer.OnCompletionListener l);

    /**
     * 注册一个回调，用于在 MediaPlayer 播放完成时调用
     */
    void setOnCompletionListener(IPolyvOnCompletionListener2 l);

    /**
     * 注册回调，用于在 MediaPlayer 发生错误时调用
     */
    @Deprecated
    void setOnErrorListener(IMediaPlayer.OnErrorListener l);

    /**
     * 注册回调，用于在 MediaPlayer 发生错误时调用
     */
    void setOnErrorListener(IPolyvOnErrorListener2 l);

    /**
     * 注册回调，用于在 MediaPlayer info 时被调用
     */
    @Deprecated
    void setOnInfoListener(IMediaPlayer.OnInfoListener l);

    /**
     * 注册回调，用于在 MediaPlayer info 时被调用
     */
    void setOnInfoListener(IPolyvOnInfoListener2 l);

    /**
     * 注册一个回调，用于在媒体文件的播放状态被改变时调用
     */
    @Deprecated
    void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener l);

    /**
     * 注册一个回调，用于在媒体文件的播放状态被改变时调用
     */
    void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener2 l);

    /**
     * 注册一个回调，用于视频大小改变时调用
     */
    void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener2 listener);

    /**
     * 注册一个回调，用于片头广告结束播放后调用
     */
    @Deprecated
    void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener listener);

}
