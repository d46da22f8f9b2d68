/*
 * Stores one nullable slot per listener, calls those listeners through protected callOn methods
 * and forwards every player call to an inner ijk view. Each setter fills one slot, and a later set
 * replaces the earlier listener. Each callOn method does nothing when its slot is null, so callers
 * need no null checks of their own. Advert-out, advert-show and advert-click events have two
 * listener variants, and both are called when both are set. The inner view must be supplied
 * through initIPolyvAdvertIjkVideoView before any forwarding method or raw IMediaPlayer listener
 * setter is used, because those methods dereference it without checking.
 */
package com.easefun.polyvsdk.video.auxiliary;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.Video;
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
import com.easefun.polyvsdk.vo.PolyvADMatterVO;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The advert and teaser player's frame: it keeps one slot per listener, calls them (on the thread
 * of the event, the main one), and hands the player calls to the ijk view inside it.
 */
abstract class PolyvAuxiliaryVideoViewListenerEvent extends FrameLayout implements IPolyvAuxiliaryVideoViewListenerEvent, IPolyvAuxiliaryIjkVideoView {
    /**
     * Null until initIPolyvAdvertIjkVideoView runs, and clearListener leaves it as it is; every
     * forwarding method below throws NullPointerException while it is still null.
     */
    private IPolyvAuxiliaryIjkVideoView ijkVideoView = null;
    /**
     * Each slot holds at most one listener, and passing null to its setter empties it. These slots
     * are reached only through the protected callOn methods, never by the inner view directly.
     */
    private IPolyvOnPlayPauseListener onPlayPauseListener = null;
    private IPolyvOnAuxiliaryPlayEndListener onAuxiliaryPlayEndListener = null;
    private IPolyvOnRemindCallbackListener onRemindCallbackListener = null;
    /**
     * The advert-out event has two independent slots, one per listener generation; setting one
     * does not clear the other.
     */
    private IPolyvOnAdvertisementOutListener onAdvertisementOutListener = null;
    private IPolyvOnAdvertisementOutListener2 onAdvertisementOutListener2 = null;
    private IPolyvOnTeaserOutListener onTeaserOutListener = null;
    private IPolyvOnAdvertisementCountDownListener onAdvertisementCountDownListener = null;
    private IPolyvOnTeaserCountDownListener onTeaserCountDownListener = null;
    private IPolyvOnSeekCompleteListener2 onSeekCompleteListener2 = null;
    private IPolyvOnPreparedListener2 onPreparedListener2 = null;
    private IPolyvOnCompletionListener2 onCompletionListener2 = null;
    private IPolyvOnErrorListener2 onErrorListener2 = null;
    private IPolyvOnInfoListener2 onInfoListener2 = null;
    private IPolyvOnAdvertisementEventListener onAdvertisementEventListener = null;
    private IPolyvOnAdvertisementEventListener2 onAdvertisementEventListener2 = null;
    private IPolyvOnVideoSizeChangedListener2 onVideoSizeChangedListener2 = null;

    public PolyvAuxiliaryVideoViewListenerEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Nothing here checks the argument, so passing null leaves every forwarding method failing
     * with NullPointerException.
     */
    protected void initIPolyvAdvertIjkVideoView(IPolyvAuxiliaryIjkVideoView ijkVideoView) {
        this.ijkVideoView = ijkVideoView;
    }

    @Override
    public void setOnPlayPauseListener(IPolyvOnPlayPauseListener l) {
        onPlayPauseListener = l;
    }

    @Override
    public void setOnAuxiliaryPlayEndListener(IPolyvOnAuxiliaryPlayEndListener l) {
        onAuxiliaryPlayEndListener = l;
    }

    @Override
    public void setOnRemindCallback(IPolyvOnRemindCallbackListener listener) {
        onRemindCallbackListener = listener;
    }

    /**
     * The two overloads differ only by listener type, so a bare null argument does not compile
     * because the call is ambiguous; cast it to one of the listener types to clear that slot.
     */
    @Override
    public void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener2 listener) {
        onAdvertisementOutListener2 = listener;
    }

    @Override
    public void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener listener) {
        onAdvertisementOutListener = listener;
    }

    @Override
    public void setOnTeaserOutListener(IPolyvOnTeaserOutListener listener) {
        onTeaserOutListener = listener;
    }

    @Override
    public void setOnAdvertisementCountDownListener(IPolyvOnAdvertisementCountDownListener listener) {
        onAdvertisementCountDownListener = listener;
    }

    @Override
    public void setOnTeaserCountDownListener(IPolyvOnTeaserCountDownListener listener) {
        onTeaserCountDownListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 l) {
        onSeekCompleteListener2 = l;
    }

    /**
     * This overload only stores the listener, which runs when callOnPreparedListener is invoked;
     * the IMediaPlayer overload below instead attaches to the inner player.
     */
    @Override
    public void setOnPreparedListener(IPolyvOnPreparedListener2 l) {
        onPreparedListener2 = l;
    }

    @Override
    public void setOnCompletionListener(IPolyvOnCompletionListener2 l) {
        onCompletionListener2 = l;
    }

    @Override
    public void setOnErrorListener(IPolyvOnErrorListener2 l) {
        onErrorListener2 = l;
    }

    @Override
    public void setOnInfoListener(IPolyvOnInfoListener2 l) {
        onInfoListener2 = l;
    }

    /**
     * As with the advert-out setters, a bare null is ambiguous between the two overloads and needs
     * a cast.
     */
    @Override
    public void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener l) {
        onAdvertisementEventListener = l;
    }

    @Override
    public void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener2 l) {
        onAdvertisementEventListener2 = l;
    }

    @Override
    public void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener2 listener) {
        onVideoSizeChangedListener2 = listener;
    }

    /**
     * The raw player listeners go straight to the ijk view's player.
     */
    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        // This listener is not kept in any slot here, so clearListener does not remove it; it
        // stays on the inner view until replaced there.
        ijkVideoView.setOnPreparedListener(l);
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        ijkVideoView.setOnCompletionListener(l);
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        ijkVideoView.setOnErrorListener(l);
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        ijkVideoView.setOnInfoListener(l);
    }

    protected void callOnPlayPauseListenerPlay() {
        if (onPlayPauseListener != null)
            onPlayPauseListener.onPlay();
    }

    protected void callOnPlayPauseListenerPause() {
        if (onPlayPauseListener != null)
            onPlayPauseListener.onPause();
    }

    protected void callOnAuxiliaryPlayEndListenerBeforeEnd(boolean hasAuxiliaryPlay) {
        if (onAuxiliaryPlayEndListener != null)
            onAuxiliaryPlayEndListener.onBeforeEnd(hasAuxiliaryPlay);
    }

    protected void callOnAuxiliaryPlayEndListenerAfterEnd() {
        if (onAuxiliaryPlayEndListener != null)
            onAuxiliaryPlayEndListener.onAfterEnd();
    }

    protected void callOnRemindCallbackListener() {
        if (onRemindCallbackListener != null)
            onRemindCallbackListener.callback();
    }

    /**
     * True if either advert-out variant is set; when both are null,
     * callOnAdvertisementOutListenerOut has no effect.
     */
    protected boolean hasOnAdvertisementOutListener() {
        return onAdvertisementOutListener2 != null || onAdvertisementOutListener != null;
    }

    protected void callOnAdvertisementOutListenerOut(PolyvADMatterVO adMatterVO) {
        // The newer listener is called first and gets the value object itself, which may be null;
        // the deprecated one then gets a converted copy, which needs a non-null adMatterVO because
        // toADMatter reads its fields.
        if (onAdvertisementOutListener2 != null)
            onAdvertisementOutListener2.onOut(adMatterVO);
        if (onAdvertisementOutListener != null)
            onAdvertisementOutListener.onOut(toADMatter(adMatterVO));
    }

    protected boolean hasOnTeaserOutListener() {
        return onTeaserOutListener != null;
    }

    protected void callOnTeaserOutListener(String teaserUrl) {
        if (onTeaserOutListener != null)
            onTeaserOutListener.onOut(teaserUrl);
    }

    /**
     * The second count is passed through unchanged; no range check is made here.
     */
    protected void callOnAdvertisementCountDownListenerCountDown(int second) {
        if (onAdvertisementCountDownListener != null)
            onAdvertisementCountDownListener.onCountDown(second);
    }

    protected void callOnAdvertisementCountDownListenerEnd() {
        if (onAdvertisementCountDownListener != null)
            onAdvertisementCountDownListener.onEnd();
    }

    /**
     * Only onEnd is called for the teaser count-down; this class has no counting call for teasers,
     * unlike the advert one.
     */
    protected void callOnTeaserCountDownListener() {
        if (onTeaserCountDownListener != null)
            onTeaserCountDownListener.onEnd();
    }

    protected void callOnAdvertisementEventListenerShow(PolyvADMatterVO adMatterVO) {
        // The order matches the advert-out event: the newer listener first, then the deprecated
        // one with a fresh conversion.
        if (onAdvertisementEventListener2 != null)
            onAdvertisementEventListener2.onShow(adMatterVO);
        if (onAdvertisementEventListener != null)
            onAdvertisementEventListener.onShow(toADMatter(adMatterVO));
    }

    protected void callOnAdvertisementEventListenerClick(PolyvADMatterVO adMatterVO) {
        // A click reaches both variants in the same order as a show, and each deprecated call
        // builds its own ADMatter.
        if (onAdvertisementEventListener2 != null)
            onAdvertisementEventListener2.onClick(adMatterVO);
        if (onAdvertisementEventListener != null)
            onAdvertisementEventListener.onClick(toADMatter(adMatterVO));
    }

    protected void callOnPreparedListener() {
        if (onPreparedListener2 != null)
            onPreparedListener2.onPrepared();
    }

    protected void callOnCompletionListener() {
        if (onCompletionListener2 != null)
            onCompletionListener2.onCompletion();
    }

    protected void callOnErrorListener() {
        if (onErrorListener2 != null)
            onErrorListener2.onError();
    }

    /**
     * The what and extra codes go to the listener exactly as given, with no filtering.
     */
    protected void callOnInfoListener(int what, int extra) {
        if (onInfoListener2 != null)
            onInfoListener2.onInfo(what, extra);
    }

    protected void callOnSeekCompleteListener() {
        if (onSeekCompleteListener2 != null)
            onSeekCompleteListener2.onSeekComplete();
    }

    /**
     * All four size values are forwarded unchanged, so any zero or unusual values from the player
     * reach the listener as they are.
     */
    protected void callOnVideoSizeChangedListener(int width, int height, int sarNum, int sarDen) {
        if (onVideoSizeChangedListener2 != null)
            onVideoSizeChangedListener2.onVideoSizeChanged(width, height, sarNum, sarDen);
    }

    /** The deprecated listeners take the deprecated matter type: its picture or clip and time. */
    private static Video.ADMatter toADMatter(PolyvADMatterVO vo) {
        // Only vo's time size and matter URL are passed on, and every other argument is an empty
        // string or zero. A new object is built on each call, so the two event variants never
        // share an instance, for example a 5-second advert with URL u yields ADMatter("", 5, u, 0,
        // 0, 0, "", "", 0).
        return new Video.ADMatter("", vo.getTimeSize(), vo.getMatterUrl(), 0, 0, 0, "", "", 0);
    }

    /**
     * Empties all sixteen slots. It does not touch ijkVideoView or the IMediaPlayer listeners
     * already set on it, so those keep firing after this call.
     */
    protected void clearListener() {
        onPlayPauseListener = null;
        onAuxiliaryPlayEndListener = null;
        onRemindCallbackListener = null;
        onAdvertisementOutListener = null;
        onAdvertisementOutListener2 = null;
        onTeaserOutListener = null;
        onAdvertisementCountDownListener = null;
        onTeaserCountDownListener = null;
        onSeekCompleteListener2 = null;
        onPreparedListener2 = null;
        onCompletionListener2 = null;
        onErrorListener2 = null;
        onInfoListener2 = null;
        onAdvertisementEventListener = null;
        onAdvertisementEventListener2 = null;
        onVideoSizeChangedListener2 = null;
    }

    @Override
    public void setVideoPath(String path) {
        // From here to the end, each method hands its call unchanged to ijkVideoView and adds no
        // state of its own.
        ijkVideoView.setVideoPath(path);
    }

    @Override
    public void setVideoURI(Uri uri) {
        ijkVideoView.setVideoURI(uri);
    }

    @Override
    public IMediaPlayer getMediaPlayer() {
        return ijkVideoView.getMediaPlayer();
    }

    @Override
    public int getCurrentState() {
        return ijkVideoView.getCurrentState();
    }

    @Override
    public boolean isInPlaybackStateForwarding() {
        return ijkVideoView.isInPlaybackStateForwarding();
    }

    @Override
    public int getStatePauseCode() {
        return ijkVideoView.getStatePauseCode();
    }

    @Override
    public void setRender(int render) {
        ijkVideoView.setRender(render);
    }

    @Override
    public void stopPlayback() {
        ijkVideoView.stopPlayback();
    }

    @Override
    public void clearUri() {
        ijkVideoView.clearUri();
    }

    @Override
    public void release(boolean cleartargetstate) {
        // The flag is passed on as given; what it clears is decided by the inner view.
        ijkVideoView.release(cleartargetstate);
    }

    @Override
    public void start() {
        ijkVideoView.start();
    }

    @Override
    public void pause() {
        ijkVideoView.pause();
    }

    @Override
    public int getDuration() {
        return ijkVideoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return ijkVideoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        ijkVideoView.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return ijkVideoView.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return ijkVideoView.getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        return ijkVideoView.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return ijkVideoView.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return ijkVideoView.canSeekForward();
    }

    @Override
    public int getAudioSessionId() {
        return ijkVideoView.getAudioSessionId();
    }
}
