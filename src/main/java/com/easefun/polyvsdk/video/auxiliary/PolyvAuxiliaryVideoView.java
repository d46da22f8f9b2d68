/*
 * Plays the auxiliary media that surrounds a main video: a run of pre-roll ad materials, an
 * optional teaser, a run of post-roll ad materials, and a pause-time image ad. One playState
 * integer moves forward from idle through pre-ad, teaser and post-ad to end. playNext, the player
 * completion and error listeners and the countdown ticks all re-enter playPreAd or playPostAd.
 * Each of those advances an index into the material list, then either hands an image to a listener
 * with a seconds countdown or loads a video into the inherited player. Video loads and countdown
 * ticks run as messages on a main-looper Handler, and a countdown keeps ticking without counting
 * down while paused. setData must come before playNext, and setOpenAd, setOpenTeaser and
 * setOpenRemind decide which stages run.
 */
package com.easefun.polyvsdk.video.auxiliary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;
import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 播放广告的VideoView，其中包括前置广告、中置广告和后置广告
 */
public class PolyvAuxiliaryVideoView extends PolyvAuxiliaryVideoViewListenerEvent implements IPolyvAuxiliaryVideoView {

    /**
     * The values are ordered so that comparisons such as playState < STATE_TEASER in playNext and
     * playPreAd mean "not yet at that stage"; changing their order changes which branch runs.
     */
    private static final int STATE_IDLE = 1;// 未播放
    private static final int STATE_PRE_AD = 2;// 播放前置广告
    private static final int STATE_TEASER = 3;// 播放片头
    private static final int STATE_POST_AD = 4;// 播放后置广告
    private static final int STATE_END = 5;// 播放结束

    /**
     * MSG_PRE_AD_COUNT_DOWN drives the countdown of post-roll materials too, since playPostAd and
     * onPrepared also call startPreAdCountDown.
     */
    private static final int MSG_PRE_AD_COUNT_DOWN = 1;// 广告倒计时消息
    private static final int MSG_TEASER_COUNT_DOWN = 2;

    private static final String TAG = PolyvAuxiliaryVideoView.class.toString();

    private Context context = null;// 界面的上下文
    private PolyvVideoVO polyvVideoVO = null;// 视频信息
    private View playerBufferingIndicator = null;// 播放缓冲界面

    private boolean openRemind = false;// 是否允许预告提醒
    private int remindTime = 0;// 预告提醒的提醒时间，单位是s
    private boolean teaserPlaying = false;// 前置广告结束后是否将播放片头
    /**
     * Only setData resets this, so within one sequence the reminder fires at most once across the
     * pre-ad and teaser countdowns.
     */
    private boolean remindShown = false;// 一次视频播放过程中，是否已经显示过预告提醒了，防止重复显示。
    private boolean openTeaser = false;// 是否允许片头
    private boolean openAd = false;//是否允许广告
    /**
     * pause sets this and start clears it; while it is true, both countdown messages reschedule
     * themselves each second without decrementing, so the countdown freezes.
     */
    private volatile boolean paused = false;// 是否暂停状态，防御快速切换时的status出错。

    /**
     * Holds at most one pending load; cancelPendingVideoLoad settles it before a new task replaces
     * it.
     */
    private FutureTask<Boolean> videoLoadTask = null;// 异步加载视频任务

    /**
     * Both indexes start at -1 and are incremented before use, so the first material taken is
     * index 0. With 2 pre-roll materials, successive playPreAd calls use 0 and 1, then 2 fails
     * size > preAdIndex and the flow moves on to the teaser.
     */
    private int preAdIndex = -1;// 前置广告的当前播放角标
    private int postAdIndex = -1;// 后置广告的当前播放角标

    /**
     * Set only when a video material is loaded, so onPrepared and onTouchEvent look up that same
     * material; image materials leave these unchanged.
     */
    private int currentPreAdPosition = 0;
    private int currentPostAdPosition = 0;

    private int preAdCountDown = 0;// 广告的秒数倒计时
    private int teaserCountDown = 0;// 片头播放的秒数倒计时

    /**
     * Only setData and destroy move this back to idle; everything else moves it forward.
     */
    private int playState = STATE_IDLE;// 播放的状态，1:未播放, 2:播放前置广告, 3:播放片头广告, 4:播放后置广告, 5:播放结束

    /**
     * Bound to the main looper, so every posted Runnable, including video loads and visibility
     * changes, runs on the UI thread whichever thread the caller is on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // One tick per second: it reports the remaining seconds, decrements, and at zero
                // ends the countdown and calls playAdByState, which advances to the next pre-roll
                // or post-roll material according to playState.
                case MSG_PRE_AD_COUNT_DOWN:
                    // 当需要暂停该功能时
                    if (paused) {
                        // 延迟发送
                        sendEmptyMessageDelayed(MSG_PRE_AD_COUNT_DOWN, 1000);
                        // Returning without decrementing keeps the tick alive but frozen while
                        // paused; only removeMessages, for example from release, stops it.
                        return;
                    }

                    // 预告提醒时间>0 && 广告时间<=提醒时间 && 允许预告提醒的接口 && 前置广告结束后是否将播放片头
                    if (remindTime > 0 && preAdCountDown <= remindTime && openRemind && teaserPlaying) {
                        // 是否已经显示过预告提醒了，防止重复显示
                        if (!remindShown) {
                            // teaserPlaying is true only while the last pre-roll material before a
                            // teaser is showing, or once the teaser stage has begun. With
                            // remindTime 5, the reminder fires on the tick where preAdCountDown
                            // has dropped to 5.
                            remindShown = true;
                            // 告消播放器显示预告提醒
                            callOnRemindCallbackListener();
                        }
                    }

                    // 广告未播放完成
                    if (preAdCountDown > 0) {
                        // 通知已经倒计时了
                        callOnAdvertisementCountDownListenerCountDown(preAdCountDown);
                        // 秒数再减一
                        preAdCountDown--;
                        // 设置循环
                        sendEmptyMessageDelayed(MSG_PRE_AD_COUNT_DOWN, 1000);
                    }
                    // 广告已经播放完成
                    else {
                        // 告诉回调结束了
                        callOnAdvertisementCountDownListenerEnd();
                        // 根据状态播放相应的广告
                        playAdByState();
                    }
                    break;
                // Unlike the ad tick, this reports no per-second count, and the reminder does not
                // depend on teaserPlaying. At zero, playAdByState calls playPreAd with state
                // TEASER, which skips both the ad and teaser branches and reaches finishPreAd.
                case MSG_TEASER_COUNT_DOWN:
                    // 当需要暂停该功能时
                    if (paused) {
                        // 延迟发送
                        sendEmptyMessageDelayed(MSG_TEASER_COUNT_DOWN, 1000);
                        return;
                    }

                    // 预告提醒时间>0 && 片头时间<=提醒时间 && 允许预告提醒的接口
                    if (remindTime > 0 && teaserCountDown <= remindTime && openRemind) {
                        // 是否已经显示过预告提醒了，防止重复显示
                        if (!remindShown) {
                            remindShown = true;
                            // 告消播放器显示预告提醒
                            callOnRemindCallbackListener();
                        }
                    }

                    // 片头未播放完成
                    if (teaserCountDown > 0) {
                        // 秒数再减一
                        teaserCountDown--;
                        // 设置循环
                        sendEmptyMessageDelayed(MSG_TEASER_COUNT_DOWN, 1000);
                    }
                    // 片头已经播放完成
                    else {
                        // 告诉回调结束了
                        callOnTeaserCountDownListener();
                        // 根据状态播放相应的广告
                        playAdByState();
                    }
                    break;
            }
        }
    };

    // 加载好ijkPlayer后就回调
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {

        // The seek and size listeners are attached through super.getMediaPlayer because this class
        // overrides getMediaPlayer to return null.
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // 设置搜索完成监听器
            PolyvAuxiliaryVideoView.super.getMediaPlayer().setOnSeekCompleteListener(seekCompleteListener);
            // 设置视频大小变化监听器
            PolyvAuxiliaryVideoView.super.getMediaPlayer().setOnVideoSizeChangedListener(videoSizeChangedListener);
            // 隐藏缓冲图层
            setPlayerBufferingViewVisibility(View.GONE);

            // 尝试开始播放
            if (tryStartPlayback()) {
                // A video material's countdown uses its configured time size rather than the
                // media's length; completion may end it earlier. If tryStartPlayback fails, no
                // countdown starts and no prepared callback is sent.
                if (playState == STATE_PRE_AD) {
                    PolyvADMatterVO polyvADMatterVO = getAdMatterList(polyvVideoVO, "1").get(
                            currentPreAdPosition);
                    startPreAdCountDown(polyvADMatterVO.getTimeSize());
                    callOnAdvertisementEventListenerShow(polyvADMatterVO);
                } else if (playState == STATE_TEASER) {
                    startTeaserCountDown(polyvVideoVO.getTeaserTime());
                } else if (playState == STATE_POST_AD) {
                    PolyvADMatterVO polyvADMatterVO = getAdMatterList(polyvVideoVO, "3").get(
                            currentPostAdPosition);
                    // Post-roll materials reuse the pre-ad countdown message, so the same tick
                    // handler ends them and advances through playAdByState.
                    startPreAdCountDown(polyvADMatterVO.getTimeSize());
                    callOnAdvertisementEventListenerShow(polyvADMatterVO);
                }
                // 回调准备好
                callOnPreparedListener();
            }
        }
    };

    // 播放完成监听器
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Both ticks are removed before advancing, so a leftover tick cannot call
            // playAdByState a second time and skip a material.
            handler.removeMessages(MSG_PRE_AD_COUNT_DOWN);
            handler.removeMessages(MSG_TEASER_COUNT_DOWN);
            callOnAdvertisementCountDownListenerEnd();
            callOnCompletionListener();
            // Does nothing when the state is idle or end.
            playAdByState();
        }
    };

    // 播放错误监听器
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer mp, int frameworkErr, int implErr) {
            Log.e(TAG, String.format("frameworkErr=%d, implErr=%d", frameworkErr, implErr));
            // The error is logged and reported, and returning true marks it handled.
            callOnErrorListener();
            handler.removeMessages(MSG_PRE_AD_COUNT_DOWN);
            handler.removeMessages(MSG_TEASER_COUNT_DOWN);
            // The end of the countdown is reported only for ad states, not for the teaser.
            if (playState == STATE_PRE_AD || playState == STATE_POST_AD) {
                callOnAdvertisementCountDownListenerEnd();
            }
            // A failing material does not stop the chain; it moves on to the next material or
            // stage.
            playAdByState();
            return true;
        }
    };

    // 播放信息监听器
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            callOnInfoListener(what, extra);

            // The indicator is shown on buffering start and hidden on buffering end; other info
            // codes are only forwarded.
            if (PolyvAuxiliaryVideoView.super.getMediaPlayer() != null) {
                // 暂停缓冲
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setPlayerBufferingViewVisibility(View.VISIBLE);
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setPlayerBufferingViewVisibility(View.GONE);
                }
            }
            return true;
        }
    };

    // 搜索完成监听器
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            callOnSeekCompleteListener();
        }
    };

    // 视频大小变化监听器
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            callOnVideoSizeChangedListener(width, height, sarNum, sarDen);
        }
    };


    /* ************************** 基本视图、视图方法以及相对应的监听器 ****************************** */

    public PolyvAuxiliaryVideoView(Context context) {
        this(context, null);
    }

    public PolyvAuxiliaryVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The inner layout is the real ijk video surface; it is added as a child and given a reference
     * back to this view before initView wires it in.
     */
    public PolyvAuxiliaryVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        PolyvAuxiliaryIjkVideoLayout ijkVideoView =
                new PolyvAuxiliaryIjkVideoLayout(context, attrs, defStyle);
        ijkVideoView.setAuxiliaryVideoView(this);
        addView(ijkVideoView);
        initView(context, ijkVideoView);
    }

    private void initView(Context context, IPolyvAuxiliaryIjkVideoView ijkVideoView) {
        this.context = context;
        initIPolyvAdvertIjkVideoView(ijkVideoView);
        setRender(IjkVideoView.RENDER_TEXTURE_VIEW);// 设置渲染
        // 加载ijkplayer的native库
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    /**
     * 设置视频信息。
     */
    @Override
    public void setData(PolyvVideoVO polyvVideoVO) {
        // Restarts the sequence at idle with both indexes at -1 and the reminder unshown; the open
        // flags, paused and the current positions are left as they were.
        this.polyvVideoVO = polyvVideoVO;
        playState = STATE_IDLE;
        remindTime = remindTime < 0 ? 0 : remindTime;
        remindShown = false;
        preAdIndex = -1;
        postAdIndex = -1;
    }

    /**
     * 加载下一个视频资源。
     */
    @Override
    public void playNext() {
        // Posted so that visibility changes only on the UI thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                setVisibility(View.VISIBLE);
            }
        });
        // END goes straight to finishPostAd; IDLE or PRE_AD runs the pre-roll chain; TEASER or
        // POST_AD runs the post-roll chain. Because finishPreAd leaves the state at TEASER, the
        // call made after the main video reaches playPostAd.
        if (playState == STATE_END)
            finishPostAd();// 后置广告已播完
        else if (playState < STATE_TEASER)
            playPreAd();// 尝试播放前置广告
        else
            playPostAd();// 尝试播放后置广告
    }

    // 根据状态播放相应的广告
    private void playAdByState() {
        // IDLE and END are not handled, so late callbacks after the chain has finished do nothing.
        switch (playState) {
            case STATE_PRE_AD:// 播放前置广告
            case STATE_TEASER:// 播放片头
                playPreAd();
                break;
            case STATE_POST_AD:// 播放后置广告
                playPostAd();
                break;
        }
    }

    // 播放前置广告
    private void playPreAd() {
        // 判断视频信息是否为空
        if (polyvVideoVO == null) {
            // Ends the pre stage without changing playState.
            Log.e(TAG, "before action polyvVideoVO is null");
            finishPreAd();
        }
        // 视频信息不为空
        else {
            // release stops the player and clears both countdown messages before the next material
            // loads; the render mode is set again on the UI thread.
            release();
            clearUri();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    setRender(IjkVideoView.RENDER_TEXTURE_VIEW);// 设置渲染
                }
            });
            // 是否允许前置广告
            if (playState <= STATE_PRE_AD && !polyvVideoVO.getAdMatterMap().isEmpty() && openAd &&
                    polyvVideoVO.getAdMatterMap().containsKey("1")) {
                // Reached only while the state is at most PRE_AD, ads are enabled and the map has
                // key "1"; the list holds only the materials for the nearest matching catalog.
                List<PolyvADMatterVO> adMatterList = getAdMatterList(polyvVideoVO, "1");
                // 广告列表非空
                if (!adMatterList.isEmpty()) {
                    int size = adMatterList.size();
                    // 广告列表里元素角标改成下个位置，因为是从-1开始，结果要为0开始
                    preAdIndex++;
                    // 若还有广告未播放（广告元素角标就没到头）
                    if (size > preAdIndex) {
                        playState = STATE_PRE_AD;// 播放前置广告
                        // True only for the last material in the list when a teaser will follow,
                        // so the reminder is tied to the final pre-roll ad.
                        teaserPlaying =//
                                (polyvVideoVO.getTeaserShow() != 0 && openTeaser) &&
                                        preAdIndex == size - 1;
                        // An image needs an out listener to be shown. Without one, or when the URL
                        // is neither image nor video, playPreAd recurses to the next index, so
                        // unsupported materials are skipped within one call chain.
                        PolyvADMatterVO polyvADMatterVO = adMatterList.get(preAdIndex);
                        String matterUrl = polyvADMatterVO.getMatterUrl();

                        // 若当前广告是图片
                        if (PolyvSDKUtil.isImageUrl(matterUrl)) {
                            // 存在广告输出回调时
                            if (hasOnAdvertisementOutListener()) {
                                // 若当前正在播放，先停止
                                if (isPlaying()) {
                                    stopPlayback();
                                }
                                callOnAdvertisementOutListenerOut(polyvADMatterVO);// 通知回调显示该广告
                                startPreAdCountDown(polyvADMatterVO.getTimeSize());
                            }
                            // 不存在广告输出回调，则再次尝试播放前置广告
                            else
                                playPreAd();
                        }
                        // 若当前广告是视频
                        else if (PolyvSDKUtil.isVideoUrl(matterUrl)) {
                            // The saved position lets onPrepared find this material's time size
                            // once loading finishes.
                            currentPreAdPosition = preAdIndex;
                            setPlayerBufferingViewVisibility(View.VISIBLE);
                            // 提交异步加载任务（播放视频）
                            setVideoURIFromSelf(matterUrl);
                        }
                        // 若图片类型和视频类型都不是
                        else
                            playPreAd();
                        // The next step comes later from the countdown end, completion or error.
                        return;
                    }
                }
            }

            // Reached when the pre-roll list is disabled, absent or exhausted.
            if (playState < STATE_PRE_AD)
                playState = STATE_PRE_AD;

            // Runs at most once per sequence, because the state becomes TEASER before any return.
            if (playState < STATE_TEASER && polyvVideoVO.getTeaserShow() != 0 && openTeaser) {
                playState = STATE_TEASER;
                teaserPlaying = true;
                // 若片头是图片
                if (PolyvSDKUtil.isImageUrl(polyvVideoVO.getTeaserUrl())) {
                    // 回调不为null时
                    if (hasOnTeaserOutListener()) {
                        // 若当前正在播放，先停止
                        if (isPlaying()) {
                            stopPlayback();
                        }
                        // An image teaser is shown by the listener and timed by teaserTime;
                        // without a listener, or with an unrecognized URL, it falls through to
                        // finishPreAd.
                        callOnTeaserOutListener(polyvVideoVO.getTeaserUrl());
                        startTeaserCountDown(polyvVideoVO.getTeaserTime());
                        return;
                    }
                }
                // 若片头是视频
                else if (PolyvSDKUtil.isVideoUrl(polyvVideoVO.getTeaserUrl())) {
                    setPlayerBufferingViewVisibility(View.VISIBLE);
                    // 提交异步加载任务（播放视频）
                    setVideoURIFromSelf(polyvVideoVO.getTeaserUrl());
                    return;
                }
            }

            // Marks the pre stage as done, so the next playNext goes to playPostAd.
            playState = STATE_TEASER;
            finishPreAd();// 该片头已播完
        }
    }

    /**
     * 播放中广告，当已暂停播放时，播放此广告
     */
    @Override
    public void runPauseAdvert() {
        // Uses only the first "2" material and only if it is an image; no countdown starts and
        // playState is unchanged.
        if (polyvVideoVO != null && !polyvVideoVO.getAdMatterMap().isEmpty() && openAd &&
                polyvVideoVO.getAdMatterMap().containsKey("2")) {
            ArrayList<PolyvADMatterVO> adMatterList = getAdMatterList(polyvVideoVO, "2");
            if (!adMatterList.isEmpty()) {
                PolyvADMatterVO polyvADMatterVO = adMatterList.get(0);
                if (PolyvSDKUtil.isImageUrl(polyvADMatterVO.getMatterUrl()))
                    callOnAdvertisementOutListenerOut(polyvADMatterVO);
            }
        }
    }

    /**
     * 隐藏前置视频广告.
     */
    @Override
    public void hide() {
        // Stops the player and countdowns and hides the view; the sequence state is kept.
        release();
        handler.post(new Runnable() {

            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
    }

    // 播放后置广告
    private void playPostAd() {
        // 判断视频信息是否为空
        if (polyvVideoVO == null) {
            // Ends the post stage without setting STATE_END.
            Log.e(TAG, "after action polyvVideoVO is null");
            finishPostAd();
        }
        // 视频信息不为空
        else {
            release();
            // 清除之前的uri
            clearUri();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    setRender(IjkVideoView.RENDER_TEXTURE_VIEW);// 设置渲染
                }
            });
            // 后置广告还没播放||还没播完
            if (playState <= STATE_POST_AD && !polyvVideoVO.getAdMatterMap().isEmpty() && openAd &&
                    polyvVideoVO.getAdMatterMap().containsKey("3")) {
                // Runs while the state is at most POST_AD, ads are enabled and the map has key
                // "3"; it skips and recurses the same way as the pre-roll branch.
                ArrayList<PolyvADMatterVO> adMatterList = getAdMatterList(polyvVideoVO, "3");
                // 广告列表非空
                if (!adMatterList.isEmpty()) {
                    int size = adMatterList.size();
                    // 广告列表里元素角标改成下个位置，因为是从-1开始，结果要为0开始
                    postAdIndex++;
                    if (size > postAdIndex) {// 若还有广告未播放
                        // Setting the state here makes completion, errors and countdown ends route
                        // back into playPostAd.
                        playState = STATE_POST_AD;// 播放后置广告
                        PolyvADMatterVO polyvADMatterVO = adMatterList.get(postAdIndex);
                        String matterUrl = polyvADMatterVO.getMatterUrl();
                        // 若当前广告是图片
                        if (PolyvSDKUtil.isImageUrl(matterUrl)) {
                            // 存在广告输出回调时
                            if (hasOnAdvertisementOutListener()) {
                                // 若当前正在播放，先停止
                                if (isPlaying()) {
                                    stopPlayback();
                                }
                                callOnAdvertisementOutListenerOut(polyvADMatterVO);// 更新视图
                                startPreAdCountDown(polyvADMatterVO.getTimeSize());// 开始倒计时
                            }
                            // 不存在广告输出回调时，则再次尝试播放后置广告
                            else
                                playPostAd();
                        }
                        // 若当前广告是视频
                        else if (PolyvSDKUtil.isVideoUrl(matterUrl)) {
                            // Saved for onPrepared and onTouchEvent, as with the pre-roll
                            // position.
                            currentPostAdPosition = postAdIndex;
                            setPlayerBufferingViewVisibility(View.VISIBLE);
                            // 提交异步加载任务（播放视频）
                            setVideoURIFromSelf(matterUrl);
                        }
                        // 若图片类型和视频类型都不是
                        else
                            playPostAd();
                        return;
                    }
                    // 所有广告都已播放完毕
                    else if (isPlaying())
                        stopPlayback();
                }
            }

            // Reached when post-roll is disabled, has no materials for the catalog, or is
            // exhausted; END makes any further playNext go straight to finishPostAd.
            playState = STATE_END;// 所有广告已播完
            finishPostAd();// 后置广告已播完
        }
    }

    // 开始广告倒计时
    private void startPreAdCountDown(int timeSecond) {
        // Trace for 3 seconds: the listener gets 3 here, then the immediate tick reports 3 and
        // leaves 2, after 1 s it reports 2, after 2 s it reports 1, and after 3 s it sees 0, ends
        // and advances.
        preAdCountDown = timeSecond;
        callOnAdvertisementCountDownListenerCountDown(preAdCountDown);
        // 删掉之前的计时信息
        handler.removeMessages(MSG_PRE_AD_COUNT_DOWN);
        // 添加新的计时消息
        handler.sendEmptyMessage(MSG_PRE_AD_COUNT_DOWN);
    }

    // 开始片头倒计时
    private void startTeaserCountDown(int timeSecond) {
        // No count is reported here. With a teaser time of 2, ticks at 0 s and 1 s decrement to 0,
        // and the tick at 2 s ends the teaser.
        teaserCountDown = timeSecond;
        // 删掉之前的计时信息
        handler.removeMessages(MSG_TEASER_COUNT_DOWN);
        // 添加新的计时消息
        handler.sendEmptyMessage(MSG_TEASER_COUNT_DOWN);
    }

    // 前置广告和片头播放完毕
    private void finishPreAd() {
        // The indicator and the view are hidden before the listener is told whether the reminder
        // was shown.
        setPlayerBufferingViewVisibility(View.GONE);
        handler.post(new Runnable() {

            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
        callOnAuxiliaryPlayEndListenerBeforeEnd(remindShown);// 通知外界广告播放完毕
    }

    // 后置广告播放完毕
    private void finishPostAd() {
        // Hides the buffering indicator and the view, then reports that the post stage is over.
        setPlayerBufferingViewVisibility(View.GONE);
        handler.post(new Runnable() {

            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
        callOnAuxiliaryPlayEndListenerAfterEnd();// 通知外界广告播放完毕
    }

    // 获得cataId对应的广告列表
    private ArrayList<PolyvADMatterVO> getAdMatterList(PolyvVideoVO polyvVideoVO, String position) {
        // Copies the catalog ids so that reversing them leaves the VO's list as it was, then
        // returns the materials of the first id, counting from the end, that has any match. With
        // ids [1, 5, 9] and materials for 5 and 1, only the materials for 5 are returned; no match
        // gives an empty list.
        List<PolyvADMatterVO> adMatterList = polyvVideoVO.getAdMatterMap().get(position);
        List<Long> cataTreeList = polyvVideoVO.getCataTreeList();
        // 筛选获得从根目录到该目录树的每一个目录名
        List<Long> temp = new ArrayList<Long>(cataTreeList.size());
        for (long l : cataTreeList) {
            temp.add(l);
        }
        // 逆序
        Collections.reverse(temp);
        // 存放当前广告列表（找到对应广告列表后就跳出循环）
        ArrayList<PolyvADMatterVO> currentAdMaterList = new ArrayList<PolyvADMatterVO>();
        for (long cataId : temp) {
            for (PolyvADMatterVO adMatter : adMatterList) {
                if (adMatter.getCataId() == cataId)
                    currentAdMaterList.add(adMatter);
            }
            // Stops at the first catalog with materials, so materials from different catalogs are
            // never mixed.
            if (!currentAdMaterList.isEmpty())
                break;
        }
        return currentAdMaterList;
    }

    // 设置播放缓冲界面
    private void setPlayerBufferingViewVisibility(final int visibility) {
        // 若播放缓冲界面不为空
        if (playerBufferingIndicator != null) {
            // Checked again inside the Runnable because destroy may null the field before the
            // posted code runs.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // 再次判断播放缓冲界面是否为空
                    if (playerBufferingIndicator != null)
                        playerBufferingIndicator.setVisibility(visibility);
                }
            });
        }
    }

    /**
     * 设置是否允许预告提醒。
     *
     * @param openRemind 是否允许
     * @param remindTime 预告提醒的提醒时间，单位是s
     */
    @Override
    public void setOpenRemind(boolean openRemind, int remindTime) {
        this.openRemind = openRemind;
        // Negative values become 0, and 0 turns the reminder off because both ticks require
        // remindTime > 0.
        this.remindTime = remindTime < 0 ? 0 : remindTime;
    }

    /**
     * 设置是否允许片头。
     */
    @Override
    public void setOpenTeaser(boolean openTeaser) {
        this.openTeaser = openTeaser;
    }

    /**
     * 设置是否允许广告。
     */
    @Override
    public void setOpenAd(boolean openAd) {
        this.openAd = openAd;
    }

    /**
     * 设置播放器缓冲界面。
     */
    @Override
    public void setPlayerBufferingIndicator(View playerBufferingIndicator) {
        this.playerBufferingIndicator = playerBufferingIndicator;
    }

    @Override
    public void setVideoPath(String path) {
        // Public loads also go through the internal listeners and the async path.
        setVideoURI(Uri.parse(path));
    }

    @Override
    public void setVideoURI(Uri uri) {
        setVideoURIFromSelf(uri);
    }

    // 使用自定义的监听器
    private void setVideoURIFromSelf(String uri) {
        setVideoURIFromSelf(Uri.parse(uri));
    }

    private void setVideoURIFromSelf(Uri uri) {
        // Registered through super because this class's public listener setters do nothing.
        super.setOnCompletionListener(completionListener);
        super.setOnPreparedListener(preparedListener);
        super.setOnErrorListener(errorListener);
        super.setOnInfoListener(infoListener);

        setVideoUriAsync(uri);
    }

    /**
     * The inherited setVideoURI runs inside a FutureTask posted to the main handler, so it runs on
     * the UI thread after whatever is already queued.
     */
    private void setVideoUriAsync(final Uri uri) {
        cancelPendingVideoLoad();
        // 当前无异步加载视频任务
        videoLoadTask = new FutureTask<>(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                PolyvAuxiliaryVideoView.super.setVideoURI(uri);
                return true;
            }
        });
        handler.post(videoLoadTask);
    }

    /**
     * A done or cancelled task is simply dropped. cancel stops a task that has not run yet; it
     * fails only if the task finished in the meantime, and then get waits up to 5 seconds and any
     * exception is logged.
     */
    private void cancelPendingVideoLoad() {
        if (videoLoadTask != null) {
            if (videoLoadTask.isDone()) {
                videoLoadTask = null;
            } else if (videoLoadTask.isCancelled()) {
                videoLoadTask = null;
            } else if (videoLoadTask.cancel(true)) {
                videoLoadTask = null;
            } else {
                try {
                    videoLoadTask.get(5, TimeUnit.SECONDS);
                } catch (Exception e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
                videoLoadTask = null;
            }
        }
    }

    @Override
    public void start() {
        // paused is cleared even when playback could not start, so frozen countdowns resume on the
        // next tick.
        tryStartPlayback();
        paused = false;
    }

    // 尝试开始播放
    private boolean tryStartPlayback() {
        // If super.start throws, the chain moves on to the next material and false tells
        // onPrepared not to start a countdown.
        if (isInPlaybackStateForwarding()) {
            try {
                super.start();
            } catch (Exception e) {
                playAdByState();
                return false;
            }
            callOnPlayPauseListenerPlay();
            return true;
        }
        return false;
    }

    @Override
    public void pause() {
        // Only sets the flag that freezes the countdown ticks; they are not removed.
        super.pause();
        paused = true;
        callOnPlayPauseListenerPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports a click only during playback in an ad state, using the saved position of the
        // loaded video. Returning false leaves the touch to other handlers.
        if (isInPlaybackStateForwarding()) {
            switch (playState) {
                case STATE_PRE_AD:// 前置广告
                    callOnAdvertisementEventListenerClick(//
                            //点击了当前正在播放的那个广告
                            getAdMatterList(polyvVideoVO, "1").get(currentPreAdPosition));
                    break;
                case STATE_POST_AD:// 后置广告
                    callOnAdvertisementEventListenerClick(//
                            //点击了当前正在播放的那个广告
                            getAdMatterList(polyvVideoVO, "3").get(currentPostAdPosition));
                    break;
            }
        }
        return false;
    }

        /* ***************** 不推荐使用的继承方法 ***************** */

    @Deprecated
    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {

    }

    /**
     * Public listener setters do nothing; internal listeners are set through super, and callers
     * use the events of the parent class instead.
     */
    @Deprecated
    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {

    }

    @Deprecated
    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {

    }

    @Deprecated
    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {

    }

    /**
     * Returns null to outside callers; this class reaches the player through super.getMediaPlayer.
     */
    @Deprecated
    @Override
    public IMediaPlayer getMediaPlayer() {
        return null;
    }

    @Override
    public void release() {
        // The no-argument form always clears the target state.
        release(true);
    }

    @Override
    public void release(boolean cleartargetstate) {
        // Removing both ticks keeps a pending countdown from advancing the chain after release.
        super.release(cleartargetstate);

        if (handler != null) {
            handler.removeMessages(MSG_TEASER_COUNT_DOWN);
            handler.removeMessages(MSG_PRE_AD_COUNT_DOWN);
        }
    }

    @Override
    public void destroy() {
        // After this, the video info is gone and the state is idle, so playNext runs playPreAd,
        // logs the null info and ends the pre stage.
        release();
        clearListener();
        // 置空上下文对象
        this.context = null;
        this.polyvVideoVO = null;
        this.playerBufferingIndicator = null;
        playState = STATE_IDLE;
        // Pairs with the profiling started in initView.
        IjkMediaPlayer.native_profileEnd();
    }

}
