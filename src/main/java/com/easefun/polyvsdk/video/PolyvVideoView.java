/*
 * Plays a vid in a wrapped ijk player view. setVid checks the id, account, bit rate and speed;
 * load then runs findSource on a worker thread and posts the result to the main-thread handler,
 * which drops it if loadId has moved on. playVideo either lets the advert player run the pre-roll
 * and waits for auxiliaryPlayEndListener, or opens the player at once. Bit rate and speed changes
 * reload the source and seek back. Player callbacks set the buffering state and reach the listener
 * base, and the tick runnable drives subtitles, questions, progress and statistics each second.
 * release, which setVid calls first, undoes all of this.
 */
package com.easefun.polyvsdk.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.QuestionVO;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.widget.media.IRenderView;
import com.easefun.polyvsdk.live.chat.IPolyvLivePPTView;
import com.easefun.polyvsdk.srt.PolyvSRTItemVO;
import com.easefun.polyvsdk.video.auxiliary.PolyvAuxiliaryVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnAuxiliaryPlayEndListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnBufferingUpdateListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionAnswerTipsListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.vo.PlayTokenResponse;
import com.easefun.polyvsdk.vo.PolyvQuestionAnswerVO;
import com.easefun.polyvsdk.vo.PolyvQuestionChoicesVO;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 点播播放器: plays a vid, from its download when there is one, else online with a play token;
 * before it the pre-roll adverts and the teaser of the advert player, after it the post-roll, and
 * on a pause the pause advert. While it plays it shows subtitles and questions at their times,
 * saves its progress and sends its viewing statistics.
 */
public class PolyvVideoView extends PolyvVideoViewListenerEvent implements IPolyvVideoView {
    /** Viewing statistics go out after each this many seconds played. */
    private static final int STAT_INTERVAL = 10;

    /**
     * Runnables posted here run on the main thread, which is where load and subtitle results are
     * applied and the tick and question timers fire.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PolyvIjkVideoView ijkVideoView;
    private GestureDetector gestureDetector;
    private PolyvAuxiliaryVideoView auxiliaryVideoView = null;
    private PolyvBaseMediaController mediaController = null;
    private View playerBufferingIndicator = null;
    private IPolyvLivePPTView pptView = null;
    /**
     * While true, onPPTLiveTranTouchEvent passes touches to the gesture handling even with a
     * slides view set.
     */
    private boolean pptResume = true;
    private boolean pptStatus = false;

    private Video video = null;
    private String vid = "";
    private String pid = "";
    /** The file or address the video plays from. */
    private String path = null;
    /**
     * The automatic value makes findSource try every downloaded bit rate and take the first online
     * link.
     */
    private int bitRate = PolyvBitRate.ziDong.getNum();
    private Video.HlsSpeedType hlsSpeedType = Video.HlsSpeedType.SPEED_1X;
    /**
     * IDLE until a load succeeds, and again after release; saveProgress and isPlayState(true) both
     * test it.
     */
    private PlayMode playMode = PlayMode.IDLE;
    /** Counts the loads; the answer of a load that a newer one replaced is dropped. */
    private int loadId = 0;
    /**
     * Whether the video should start once it is ready: setVid sets it from isStartPlay, start()
     * sets it, and pause() clears it.
     */
    private boolean startOnPrepared = false;
    /**
     * While the advert player runs the pre-roll, canStart is false and onPrepared does not start
     * the video.
     */
    private boolean preRollPlaying = false;
    /**
     * Set when the preload runnable has opened the video during the pre-roll, so that the
     * pre-roll's end starts it instead of opening it again.
     */
    private boolean preloaded = false;
    /**
     * Kept so that a buffering indicator set later shows the current state.
     */
    private boolean buffering = false;
    /**
     * Remembered by onActivityStop so that onActivityResume restarts only a video that was
     * playing.
     */
    private boolean playingBeforeStop = false;

    private boolean openAd = false;
    private boolean openTeaser = false;
    private boolean openQuestion = false;
    /**
     * When true, each new video loads its first subtitle file.
     */
    private boolean openSRT = true;
    private boolean openPreload = false;
    private int preloadSeconds = 0;
    private boolean openSound = true;
    /**
     * When false, onTouchEvent leaves touches to the default view handling.
     */
    private boolean needGestureDetector = true;
    private String userAgent = "";

    private String viewerId = "";
    private String viewerName = "";
    private String viewerParam = "";
    /**
     * Five slots sent with each statDemand call, filled by setViewLogParam1 to setViewLogParam5.
     */
    private final String[] viewLogParams = {"", "", "", "", ""};
    /**
     * Seconds ticked while playing. stayTimeDuration counts every tick. setVid resets both.
     */
    private int watchTimeDuration = 0;
    private int stayTimeDuration = 0;

    private String currSRTKey = "";
    /**
     * Empty until changeSRT's worker posts the parsed file, and again after release.
     */
    private List<PolyvSRTItemVO> srtItems = Collections.emptyList();
    /**
     * The line last reported, compared by identity, so the listener hears only of changes.
     */
    private PolyvSRTItemVO shownSRT = null;
    private IPolyvOnVideoSRTListener onVideoSRTListener = null;

    private List<PolyvQuestionVO> questions = Collections.emptyList();
    /**
     * Questions already shown since the last release, so a seek back over one does not show it
     * again.
     */
    private final Set<PolyvQuestionVO> handledQuestions = new HashSet<PolyvQuestionVO>();
    /**
     * Non-null while a question shows; this blocks canStart and the gesture defaults.
     */
    private PolyvQuestionVO shownQuestion = null;
    /**
     * The second of the last tick, starting at -1 so that a question at second 0 counts (0 > -1).
     * seekTo moves it to the target second.
     */
    private int lastSecond = -1;
    /**
     * 0 posts no overdue timer, so the question waits for ever.
     */
    private long questionOverdueMillis = 0;
    private long questionAnswerOverdueMillis = 0;
    private IPolyvOnQuestionOutListener onQuestionOutListener = null;
    private IPolyvOnQuestionOutListener2 onQuestionOutListener2 = null;
    private IPolyvOnQuestionAnswerTipsListener onQuestionAnswerTipsListener = null;

    /** Once a second from setVid to release: time counts, subtitles, questions, progress, statistics. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Counted on every tick, including while paused or loading.
            stayTimeDuration++;
            if (isPlaying()) {
                watchTimeDuration++;
                // Subtitles, questions and progress are on the 1x time line, so the 1.5x position
                // is scaled first.
                int position = getPositionAtNormalSpeed();
                saveProgress(position);
                showSRT(position);
                showQuestion(position / 1000);
                // Example: stats go out when watchTimeDuration reaches 10, 20, 30 and so on;
                // paused seconds do not count.
                if (watchTimeDuration % STAT_INTERVAL == 0) {
                    statDemand();
                }
            }
            // Reposts itself until release removes it; setVid posts the first run.
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable questionOverdue = new Runnable() {
        @Override
        public void run() {
            // A question not answered in time is saved as skipped and the video goes on.
            closeQuestion(PolyvQuestionAnswerVO.SKIP_STATUS);
        }
    };

    private final Runnable questionAnswered = new Runnable() {
        @Override
        public void run() {
            // Fires after the tip for a right answer has shown for questionAnswerOverdueMillis.
            closeQuestion(PolyvQuestionAnswerVO.RIGHT_STATUS);
        }
    };

    private final Runnable preload = new Runnable() {
        @Override
        public void run() {
            // Does nothing if the pre-roll has already ended (onBeforeEnd then opened the video)
            // or the video is already open.
            if (preRollPlaying && !preloaded) {
                preloaded = true;
                open();
            }
        }
    };

    public PolyvVideoView(Context context) {
        this(context, null);
    }

    public PolyvVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolyvVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(21)
    public PolyvVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        ijkVideoView = new PolyvIjkVideoView(context);
        ijkVideoView.setPolyvVideoView(this);
        // The player fills this view and stays its child for the view's lifetime; loads reopen it
        // rather than replace it.
        addView(ijkVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ijkVideoView.setOnPreparedListener(preparedListener);
        ijkVideoView.setOnCompletionListener(completionListener);
        ijkVideoView.setOnErrorListener(errorListener);
        ijkVideoView.setOnInfoListener(infoListener);
        ijkVideoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                callOnBufferingUpdateListener(mp, percent);
            }
        });
        gestureDetector = new GestureDetector(context, gestureListener);
        IjkMediaPlayer.loadLibrariesOnce(null);
    }

    /* ************************** player events ************************** */

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // The seek and size listeners are set on the prepared player and forwarded to the
            // listener base.
            mp.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer mp) {
                    callOnSeekCompleteListener(mp);
                }
            });
            mp.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                    callOnVideoSizeChangedListener(mp, width, height, sarNum, sarDen);
                }
            });
            // closeSound mutes only the player that exists at that moment, so a newly prepared one
            // is muted here too.
            if (!openSound) {
                mp.setVolume(0, 0);
            }
            setBuffering(false);
            callOnPreparedListener(mp);
            callOnVideoStatusListener(ijkVideoView.getCurrentState());
            // A video prepared during the pre-roll does not start here; onBeforeEnd starts it when
            // the pre-roll ends.
            if (startOnPrepared && !preRollPlaying) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // A finished video is saved at position 0, so the next play starts from the beginning.
            saveProgress(0);
            statDemand();
            callOnCompletionListener(mp);
            callOnVideoStatusListener(ijkVideoView.getCurrentState());
            // 播放后置广告, after the completion listeners
            final PolyvAuxiliaryVideoView auxiliary = auxiliaryVideoView;
            // Posting lets this callback return before the advert player plays the post-roll.
            if (auxiliary != null && openAd) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        auxiliary.playNext();
                    }
                });
            }
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            setBuffering(false);
            String desc = String.format("play error what:%d extra:%d mode:%s", what, extra, playMode);
            // Only online play picks a type; local and URI play give 0, which sends no error
            // statistics.
            int type = playMode == PlayMode.ONLINE_PLAY ? PolyvVideoUtil.getVideoType(video) : 0;
            // Types 1 and 3 are reported through the m3u8 statistics, type 2 through the mp4
            // statistics.
            if (type == 1 || type == 3) {
                PolyvVideoUtil.playerErrorM3U8Statistics(pid, getContext(), video, PolyvBitRate.getBitRate(bitRate, PolyvBitRate.ziDong), hlsSpeedType, what, extra, desc);
            } else if (type == 2) {
                PolyvVideoUtil.playerErrorMP4Statistics(pid, getContext(), video, PolyvBitRate.getBitRate(bitRate, PolyvBitRate.ziDong), what, extra, desc);
            }
            callOnErrorListener(mp, what, extra, "player error " + vid, desc);
            callOnVideoStatusListener(ijkVideoView.getCurrentState());
            // Returns true to report the error as handled.
            return true;
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // The buffering start and end infos drive the indicator along with the forwarded info.
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setBuffering(true);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setBuffering(false);
            }
            callOnInfoListener(mp, what, extra);
            return true;
        }
    };

    /** Tells the main view when the pre-roll (adverts and teaser) and the post-roll end. */
    private final IPolyvOnAuxiliaryPlayEndListener auxiliaryPlayEndListener = new IPolyvOnAuxiliaryPlayEndListener() {
        @Override
        public void onBeforeEnd(boolean hasAuxiliaryPlay) {
            // Ignores ends that no playVideo pre-roll is waiting for, such as late or repeated
            // calls after release.
            if (!preRollPlaying) {
                return;
            }
            preRollPlaying = false;
            // The preload must not fire after the pre-roll has ended.
            handler.removeCallbacks(preload);
            // Already opened: start() sets startOnPrepared, so if the player is still preparing,
            // onPrepared starts it when ready.
            if (preloaded) {
                callOnPreloadPlayListener();
                if (startOnPrepared) {
                    start();
                }
            } else {
                // Not preloaded: the video opens now, and onPrepared starts it if startOnPrepared
                // holds.
                open();
            }
        }

        // The end of the post-roll needs no action here.
        @Override
        public void onAfterEnd() {
        }
    };

    /* ************************** loading ************************** */

    @Override
    public void setVid(String vid) {
        // The overloads fill in the automatic bit rate, isStartPlay true and the 1x speed, in that
        // order of defaults.
        setVid(vid, PolyvBitRate.ziDong.getNum(), true);
    }

    @Override
    public void setVid(String vid, int bitRate) {
        setVid(vid, bitRate, true);
    }

    @Override
    public void setVid(String vid, boolean isStartPlay) {
        setVid(vid, PolyvBitRate.ziDong.getNum(), isStartPlay);
    }

    @Deprecated
    @Override
    public void setVid(String vid, boolean isStartPlay, Video.HlsSpeedType hlsSpeedType) {
        setVid(vid, PolyvBitRate.ziDong.getNum(), isStartPlay, hlsSpeedType);
    }

    @Override
    public void setVid(String vid, int bitRate, boolean isStartPlay) {
        setVid(vid, bitRate, isStartPlay, Video.HlsSpeedType.SPEED_1X);
    }

    @Deprecated
    @Override
    public void setVid(final String vid, final int bitRate, boolean isStartPlay, final Video.HlsSpeedType hlsSpeedType) {
        // release first raises loadId, so results still pending from the previous vid are dropped,
        // and it clears subtitle and question state.
        release();
        // A null vid is kept as "", so string methods on this field do not throw.
        this.vid = vid == null ? "" : vid;
        this.pid = PolyvSDKUtil.getPid();
        this.startOnPrepared = isStartPlay;
        this.video = null;
        this.watchTimeDuration = 0;
        this.stayTimeDuration = 0;
        // The tick starts before the checks, so stay time counts even for a refused vid.
        handler.postDelayed(tick, 1000);
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            playError(IjkVideoView.ErrorReason.ErrorType.VID_ERROR, "vid is not valid: " + vid, null);
            return;
        }
        // The first 10 characters of the vid must equal the client's user id; a vid shorter than
        // 10 characters is compared whole.
        if (!vid.substring(0, Math.min(10, vid.length())).equals(PolyvSDKClient.getInstance().getUserId())) {
            playError(IjkVideoView.ErrorReason.ErrorType.NOT_PERMISSION, "vid is not of the account", null);
            return;
        }
        // getBitRate returns null for a number that names no bit rate.
        if (PolyvBitRate.getBitRate(bitRate) == null) {
            playError(IjkVideoView.ErrorReason.ErrorType.BITRATE_ERROR, "bitRate is not valid: " + bitRate, null);
            return;
        }
        if (hlsSpeedType == null) {
            playError(IjkVideoView.ErrorReason.ErrorType.HLS_SPEED_TYPE_NULL, "hlsSpeedType is null", null);
            return;
        }
        // A new video starts at 0 and goes through the pre-roll.
        load(bitRate, hlsSpeedType, 0, true);
    }

    /** What a load found: the video, where to play it from, or the refusal. */
    private static class Source {
        Video video;
        String path;
        PlayMode playMode;
        List<PolyvQuestionVO> questions = Collections.emptyList();
        /**
         * Non-null means refused; path and playMode are then unset, and message explains the
         * refusal.
         */
        IjkVideoView.ErrorReason.ErrorType error;
        String message;
        /**
         * Full exception messages gathered along the way, handed to the play error listener.
         */
        ArrayList<String> errors = new ArrayList<String>();
    }

    /**
     * Finds the video's source off the main thread (its info unless kept, its download, else its
     * online address with a play token) and then opens it, after the pre-roll when newVideo.
     */
    private void load(final int bitRate, final Video.HlsSpeedType hlsSpeedType, final int seekTo, final boolean newVideo) {
        // Any later load or release raises loadId, which turns this load's result stale.
        final int id = ++loadId;
        final String vid = this.vid;
        // A reload reuses the current video info; a new video fetches it again.
        final Video known = newVideo ? null : video;
        // Questions load only for a new video while questions are open; reloads keep the current
        // list.
        final boolean loadQuestions = newVideo && openQuestion;
        final Context context = getContext().getApplicationContext();
        // The indicator shows from here until the player prepares or a refusal clears it.
        setBuffering(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Source source = findSource(context, vid, known, bitRate, hlsSpeedType, loadQuestions);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer load or a release has happened since, so this result is dropped.
                        if (id != loadId) {
                            return;
                        }
                        // The info is stored before the refusal check, so getVideo returns the
                        // info even when its status or flow refused playing.
                        if (source.video != null) {
                            video = source.video;
                        }
                        if (source.error != null) {
                            playError(source.error, source.message, source.errors);
                            return;
                        }
                        // Bit rate and speed are committed only on success; after a refusal the
                        // previous ones stay.
                        PolyvVideoView.this.bitRate = bitRate;
                        PolyvVideoView.this.hlsSpeedType = hlsSpeedType;
                        playMode = source.playMode;
                        path = source.path;
                        if (newVideo) {
                            questions = source.questions;
                            // Picks the first key the subtitle map yields.
                            if (openSRT && !video.getVideoSRT().isEmpty()) {
                                changeSRT(video.getVideoSRT().keySet().iterator().next());
                            }
                            playVideo();
                        } else {
                            // A reload skips the pre-roll and seeks the player directly, which
                            // leaves lastSecond unchanged.
                            open();
                            ijkVideoView.seekTo(seekTo);
                        }
                    }
                });
            }
        }, "polyv-video-load").start();
    }

    private Source findSource(Context context, String vid, Video known, int bitRate, Video.HlsSpeedType speed, boolean loadQuestions) {
        Source source = new Source();
        source.video = known;
        if (known == null) {
            String body = PolyvSDKClient.getVideoJson(vid);
            try {
                // An empty body gives no video; a JSON error is recorded and also gives no video.
                source.video = TextUtils.isEmpty(body) ? null : Video.fromJson(new JSONObject(body));
            } catch (JSONException e) {
                source.errors.add(PolyvSDKUtil.getExceptionFullMessage(e));
            }
        }
        if (source.video == null) {
            boolean network = PolyvSDKUtil.isOpenNetwork(context);
            // Without info, the network state picks the refusal: no info while online, or no
            // network.
            source.error = network ? IjkVideoView.ErrorReason.ErrorType.VIDEO_NULL : IjkVideoView.ErrorReason.ErrorType.NETWORK_DENIED;
            source.message = network ? "video info is null" : "network is not open";
            return source;
        }
        Video video = source.video;
        // A status below 60 is refused.
        if (video.getStatus() < 60) {
            source.error = IjkVideoView.ErrorReason.ErrorType.VIDEO_STATUS_ERROR;
            source.message = "video status is " + video.getStatus();
            return source;
        }
        if (video.isOutflow()) {
            source.error = IjkVideoView.ErrorReason.ErrorType.OUT_FLOW;
            source.message = "account flow is used up";
            return source;
        }
        if (video.isTimeoutflow()) {
            source.error = IjkVideoView.ErrorReason.ErrorType.TIMEOUT_FLOW;
            source.message = "account has expired";
            return source;
        }
        // Questions come first from the local question store; an interactive online video replaces
        // them below.
        if (loadQuestions) {
            source.questions = unanswered(vid, PolyvSDKClient.getInstance().getQuestionDBService().getQuestionList(vid));
        }
        // 本地播放
        List<Integer> bitRates = new ArrayList<Integer>();
        // The automatic bit rate tries every bit rate from getDescBitRateList(false), in its
        // order, for a download.
        if (bitRate == PolyvBitRate.ziDong.getNum()) {
            for (PolyvBitRate rate : PolyvBitRate.getDescBitRateList(false)) {
                bitRates.add(rate.getNum());
            }
        } else {
            bitRates.add(bitRate);
        }
        for (int rate : bitRates) {
            CodeMessage local = PolyvVideoUtil.loadLocalVideo(vid, rate, speed);
            // The first downloaded bit rate found is played; a broken download stops the search
            // with an error instead of falling back to online play.
            if (local.getCode() == CodeMessage.LOCAL_VIDEO_PATH) {
                source.path = local.getMessage();
                source.playMode = PlayMode.LOCAL_PLAY;
                return source;
            } else if (local.getCode() == CodeMessage.LOCAL_VIDEO_ERROR) {
                source.error = IjkVideoView.ErrorReason.ErrorType.LOCAL_VIEWO_ERROR;
                source.message = "local video is broken, bitRate " + rate;
                return source;
            }
        }
        // 在线播放
        if (!PolyvSDKUtil.isOpenNetwork(context)) {
            source.error = IjkVideoView.ErrorReason.ErrorType.NETWORK_DENIED;
            source.message = "network is not open";
            return source;
        }
        // Example: bit rate 3 on a video with dfNum 2 gives index min(3, 2) − 1 = 1; the automatic
        // bit rate gives 0.
        int index = bitRate == PolyvBitRate.ziDong.getNum() ? 0 : Math.min(bitRate, video.getDfNum()) - 1;
        int type = PolyvVideoUtil.getVideoType(video);
        String url;
        // Type 4 plays its play source address whatever the speed and index.
        if (type == 4) {
            url = video.getPlaySourceUrl();
        } else if (type != 2 && speed == Video.HlsSpeedType.SPEED_1_5X) {
            List<String> hls15X = video.getHls15X();
            if (hls15X.isEmpty()) {
                source.error = IjkVideoView.ErrorReason.ErrorType.HLS_15X_INDEX_EMPTY;
                source.message = "video has no 1.5x hls";
                return source;
            } else if (hls15X.size() <= index) {
                source.error = IjkVideoView.ErrorReason.ErrorType.M3U8_15X_LINK_NUM_ERROR;
                source.message = "1.5x hls links " + hls15X.size() + ", index " + index;
                return source;
            }
            url = hls15X.get(index);
            if (TextUtils.isEmpty(url)) {
                source.error = IjkVideoView.ErrorReason.ErrorType.HLS_15X_URL_ERROR;
                source.message = "1.5x hls link is empty";
                return source;
            }
        } else if (speed == Video.HlsSpeedType.SPEED_1_5X) {
            source.error = IjkVideoView.ErrorReason.ErrorType.HLS_15X_ERROR;
            source.message = "1.5x needs an hls video, type " + type;
            return source;
        } else if (type != 2) {
            if (video.getHls().size() <= index) {
                source.error = IjkVideoView.ErrorReason.ErrorType.M3U8_LINK_NUM_ERROR;
                source.message = "hls links " + video.getHls().size() + ", index " + index;
                return source;
            }
            url = video.getHls().get(index);
        } else {
            if (video.getMp4().size() <= index) {
                source.error = IjkVideoView.ErrorReason.ErrorType.MP4_LINK_NUM_ERROR;
                source.message = "mp4 links " + video.getMp4().size() + ", index " + index;
                return source;
            }
            url = video.getMp4().get(index);
        }
        PlayTokenResponse token = PolyvVideoUtil.requestToken(vid, viewerId, viewerName, "", System.currentTimeMillis(), source.errors);
        if (token == null) {
            source.error = IjkVideoView.ErrorReason.ErrorType.USER_TOKEN_ERROR;
            source.message = "play token is refused";
            return source;
        }
        // The pid and token are appended as query parameters: "a.m3u8" becomes
        // "a.m3u8?pid=…&token=…", and "a.m3u8?x=1" becomes "a.m3u8?x=1&pid=…".
        source.path = url + (url.contains("?") ? "&" : "?") + "pid=" + pid + "&token=" + token.getData().getToken();
        source.playMode = PlayMode.ONLINE_PLAY;
        // For an interactive video played online, the questions from the question request replace
        // the local ones; a JSON error keeps the local list.
        if (loadQuestions && video.isInteractiveVideo()) {
            // 在线播放时问答来自下载所用的同一请求
            try {
                source.questions = unanswered(vid, PolyvQuestionVO.formatQuestion(
                        PolyvDownloader.getQuestionJson(vid, source.errors, new ArrayList<String>()), true));
            } catch (JSONException e) {
                source.errors.add(PolyvSDKUtil.getExceptionFullMessage(e));
            }
        }
        return source;
    }

    /** The questions that the player asks (of type 0, as a download keeps them), less those answered right. */
    private static List<PolyvQuestionVO> unanswered(String vid, List<PolyvQuestionVO> all) {
        // Questions answered wrong or skipped come back in later loads; only a saved right answer
        // drops them.
        List<PolyvQuestionVO> questions = new ArrayList<PolyvQuestionVO>();
        for (PolyvQuestionVO question : all) {
            // 已答对的问题不再出现
            if (question.getType() == 0 && PolyvSDKClient.getInstance().getQuestionAnswerDBService()
                    .queryAnswerStatus(vid, question.getExamId()) != PolyvQuestionAnswerVO.RIGHT_STATUS) {
                questions.add(question);
            }
        }
        return questions;
    }

    /** The pre-roll first when the advert player has one to play, else the video at once. */
    private void playVideo() {
        // The pre-roll needs an advert player and either adverts or the teaser turned on.
        if (auxiliaryVideoView != null && (openAd || openTeaser)) {
            preRollPlaying = true;
            preloaded = false;
            // Both listener forms for the advert out and event callbacks are handed on, together
            // with the teaser listeners.
            auxiliaryVideoView.setOnAuxiliaryPlayEndListener(auxiliaryPlayEndListener);
            auxiliaryVideoView.setOnAdvertisementOutListener(getOnAdvertisementOutListener2());
            auxiliaryVideoView.setOnAdvertisementOutListener(getOnAdvertisementOutListener());
            auxiliaryVideoView.setOnAdvertisementCountDownListener(getOnAdvertisementCountDownListener());
            auxiliaryVideoView.setOnAdvertisementEventListener(getOnAdvertisementEventListener2());
            auxiliaryVideoView.setOnAdvertisementEventListener(getOnAdvertisementEventListener());
            auxiliaryVideoView.setOnTeaserOutListener(getOnTeaserOutListener());
            auxiliaryVideoView.setOnTeaserCountDownListener(getOnTeaserCountDownListener());
            auxiliaryVideoView.setOpenAd(openAd);
            auxiliaryVideoView.setOpenTeaser(openTeaser);
            auxiliaryVideoView.setPlayerBufferingIndicator(playerBufferingIndicator);
            auxiliaryVideoView.setData(video);
            // The advert player takes over the indicator during the pre-roll.
            setBuffering(false);
            if (openPreload) {
                // Example: preloadSeconds 3 opens the video 3000 ms into the pre-roll, unless the
                // pre-roll ends first.
                handler.postDelayed(preload, preloadSeconds * 1000L);
            }
            // The pre-roll's end comes back through auxiliaryPlayEndListener.onBeforeEnd.
            auxiliaryVideoView.playNext();
        } else {
            open();
        }
    }

    private void open() {
        if (!TextUtils.isEmpty(userAgent)) {
            // The user agent is set before the path, so it applies to this open, including a
            // reload.
            ijkVideoView.setOptionParameters(new Object[][]{{IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", userAgent}});
        }
        setBuffering(true);
        // Setting the path starts preparing; preparedListener follows.
        ijkVideoView.setVideoPath(path);
    }

    private void playError(IjkVideoView.ErrorReason.ErrorType type, String message, List<String> errors) {
        setBuffering(false);
        // The QOS error type is the error's name lowercased behind "video_type_".
        PolyvQOSAnalytics.error(pid, vid, "video_type_" + type.name().toLowerCase(), "", "", "", "",
                PolyvQOSAnalytics.getQOSAnalyticsParam(), message);
        // errors may be null for refusals found on the main thread.
        callOnVideoPlayErrorListener(type.getCode(), "video play error " + type.name(), message + " vid:" + vid, errors);
    }

    private void setBuffering(final boolean buffering) {
        this.buffering = buffering;
        if (playerBufferingIndicator != null) {
            playerBufferingIndicator.setVisibility(buffering ? View.VISIBLE : View.GONE);
        }
    }

    /* ************************** playing ************************** */

    @Override
    public void start() {
        // The wish is recorded even when the player cannot start yet, so onPrepared or the
        // pre-roll's end starts it later.
        startOnPrepared = true;
        if (!canStart()) {
            return;
        }
        ijkVideoView.start();
        callOnPlayPauseListenerPlay();
        callOnVideoStatusListener(ijkVideoView.getCurrentState());
    }

    @Override
    public boolean canStart() {
        // Refused while the player is not ready, the pre-roll plays or a question shows.
        return ijkVideoView.isInPlaybackStateForwarding() && !preRollPlaying && shownQuestion == null;
    }

    @Override
    public void pause() {
        pause(true);
    }

    /**
     * A pause by the user shows the pause advert.
     */
    @Override
    public void pause(boolean isUser) {
        // Cleared first, so a video still preparing does not start when ready.
        startOnPrepared = false;
        if (!isPlaying()) {
            return;
        }
        ijkVideoView.pause();
        saveProgress(getPositionAtNormalSpeed());
        callOnPlayPauseListenerPause();
        callOnVideoStatusListener(ijkVideoView.getCurrentState());
        // Only a user pause with adverts on shows the pause advert; questions and activity stops
        // pass false.
        if (isUser && auxiliaryVideoView != null && openAd) {
            auxiliaryVideoView.runPauseAdvert();
        }
    }

    @Override
    public int getDuration() {
        return ijkVideoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return ijkVideoView.getCurrentPosition();
    }

    /** The position on the 1x time line, which the 1.5x video runs through faster. */
    private int getPositionAtNormalSpeed() {
        int position = getCurrentPosition();
        // Example: 40000 ms into the 1.5x video is 60000 ms on the 1x time line.
        return hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X ? (int) (position * 1.5) : position;
    }

    @Override
    public void seekTo(int position) {
        // lastSecond moves to the target, so questions passed over by the seek are not shown;
        // neither is one at exactly the target second, which needs seconds > lastSecond.
        lastSecond = position / 1000;
        ijkVideoView.seekTo(position);
    }

    @Deprecated
    @Override
    public void seekTo(long position) {
        // The long position is narrowed to int.
        seekTo((int) position);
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

    /* ************************** lifecycle ************************** */

    @Override
    public void onActivityResume() {
        if (playingBeforeStop) {
            playingBeforeStop = false;
            start();
        }
    }

    @Override
    public boolean onActivityStop() {
        // pause(false) stops without the pause advert.
        playingBeforeStop = isPlaying();
        pause(false);
        return playingBeforeStop;
    }

    @Override
    public void release() {
        // Pending load and subtitle results are dropped from here on.
        loadId++;
        // A final progress save and statistics only when the player is in playback and at least
        // one second was watched.
        if (isInPlaybackState() && watchTimeDuration > 0) {
            saveProgress(getPositionAtNormalSpeed());
            statDemand();
        }
        // All four runnables are removed, so no tick, preload or question timer fires after
        // release.
        handler.removeCallbacks(tick);
        handler.removeCallbacks(preload);
        handler.removeCallbacks(questionOverdue);
        handler.removeCallbacks(questionAnswered);
        ijkVideoView.release(true);
        if (auxiliaryVideoView != null) {
            auxiliaryVideoView.hide();
        }
        // Play mode, pre-roll, question and subtitle state return to their starting values.
        playMode = PlayMode.IDLE;
        preRollPlaying = false;
        shownQuestion = null;
        handledQuestions.clear();
        lastSecond = -1;
        srtItems = Collections.emptyList();
        shownSRT = null;
        currSRTKey = "";
        setBuffering(false);
    }

    @Override
    public void destroy() {
        // After release, every listener this view holds is dropped and the advert player and
        // controller are destroyed.
        release();
        clearListener();
        onVideoSRTListener = null;
        onQuestionOutListener = null;
        onQuestionOutListener2 = null;
        onQuestionAnswerTipsListener = null;
        if (auxiliaryVideoView != null) {
            auxiliaryVideoView.destroy();
        }
        if (mediaController != null) {
            mediaController.destroy();
        }
    }

    @Override
    public boolean isBufferState() {
        return buffering;
    }

    @Override
    public boolean isInPlaybackState() {
        return ijkVideoView.isInPlaybackStateForwarding();
    }

    @Override
    public boolean isPlayState() {
        return isPlaying();
    }

    /**
     * With start, also a video that is loading or preparing to start.
     */
    @Override
    public boolean isPlayState(boolean start) {
        // Example: right after setVid(vid, true) succeeds, the mode is set but the player is not
        // yet prepared, so isPlayState(true) is true and isPlayState() is false.
        return isPlaying() || (start && startOnPrepared && playMode != PlayMode.IDLE && !isInPlaybackState());
    }

    @Deprecated
    @Override
    public boolean isPausState() {
        return isPauseState();
    }

    @Override
    public boolean isPauseState() {
        return ijkVideoView.getCurrentState() == ijkVideoView.getStatePauseCode();
    }

    @Override
    public boolean isPreparedState() {
        return ijkVideoView.getCurrentState() == ijkVideoView.getStatePreparedCode();
    }

    @Override
    public boolean isCompletedState() {
        return ijkVideoView.getCurrentState() == ijkVideoView.getStatePlaybackCompletedCode();
    }

    @Override
    public boolean isLocalPlay() {
        return playMode == PlayMode.LOCAL_PLAY;
    }

    /* ************************** bit rate, speed, level ************************** */

    @Override
    public boolean changeBitRate(int bitRate) {
        return changeBitRate(bitRate, true);
    }

    @Override
    public boolean changeBitRate(int bitRate, boolean isNeedShowLoading) {
        // Each refusal goes to the play error listener and returns false.
        if (video == null || !isInPlaybackState()) {
            playError(IjkVideoView.ErrorReason.ErrorType.CAN_NOT_CHANGE_BITRATE, "video is not playing", null);
            return false;
        }
        if (PolyvBitRate.getBitRate(bitRate) == null) {
            playError(IjkVideoView.ErrorReason.ErrorType.BITRATE_ERROR, "bitRate is not valid: " + bitRate, null);
            return false;
        }
        if (bitRate == this.bitRate) {
            playError(IjkVideoView.ErrorReason.ErrorType.CHANGE_EQUAL_BITRATE, "bitRate is already " + bitRate, null);
            return false;
        }
        // The bit rate changes at the same speed, so the player's own position is carried over
        // unscaled.
        reload(bitRate, hlsSpeedType, getCurrentPosition(), isNeedShowLoading);
        if (mediaController != null) {
            // The controller is told at once, before the reload's result arrives.
            mediaController.setViewBitRate(vid, bitRate);
        }
        return true;
    }

    @Deprecated
    @Override
    public void changeHlsSpeedType(Video.HlsSpeedType hlsSpeedType) {
        changeHlsSpeedType(hlsSpeedType, true);
    }

    /**
     * The 1.5x video is the same video made shorter, so the position is carried over scaled.
     */
    @Deprecated
    @Override
    public void changeHlsSpeedType(Video.HlsSpeedType hlsSpeedType, boolean isNeedCallback) {
        IjkVideoView.ErrorReason.ErrorType refusal = null;
        if (hlsSpeedType == null) {
            refusal = IjkVideoView.ErrorReason.ErrorType.HLS_SPEED_TYPE_NULL;
        } else if (video == null || !isInPlaybackState()) {
            refusal = IjkVideoView.ErrorReason.ErrorType.CAN_NOT_CHANGE_HLS_SPEED;
        } else if (hlsSpeedType == this.hlsSpeedType) {
            refusal = IjkVideoView.ErrorReason.ErrorType.CHANGE_EQUAL_HLS_SPEED;
        } else if (isLocalPlay() && PolyvVideoUtil.loadLocalVideo(vid, bitRate, hlsSpeedType).getCode() != CodeMessage.LOCAL_VIDEO_PATH) {
            refusal = IjkVideoView.ErrorReason.ErrorType.NOT_LOCAL_VIDEO;
        }
        if (refusal != null) {
            // With isNeedCallback false, a refusal is silent.
            if (isNeedCallback) {
                playError(refusal, "can not change hls speed to " + hlsSpeedType, null);
            }
            return;
        }
        int position = getPositionAtNormalSpeed();
        // Example: 60000 ms at 1x seeks to 40000 ms in the 1.5x video; 40000 ms at 1.5x maps to
        // 60000 ms and seeks there at 1x.
        reload(bitRate, hlsSpeedType, hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X ? (int) (position / 1.5) : position, true);
    }

    private void reload(int bitRate, Video.HlsSpeedType hlsSpeedType, int seekTo, boolean isNeedShowLoading) {
        // A video that plays, or was about to start, starts again after the reload.
        startOnPrepared = isPlaying() || startOnPrepared;
        ijkVideoView.release(false);
        load(bitRate, hlsSpeedType, seekTo, false);
        // load turned the indicator on; the caller's choice overrides it here.
        setBuffering(isNeedShowLoading);
    }

    /**
     * Levels name the speeds: 1 the 1x video, 15 the 1.5x one.
     */
    @Override
    public boolean switchLevel(int levelSpeedValue) {
        return switchLevel(levelSpeedValue, true);
    }

    @Override
    public boolean switchLevel(int levelSpeedValue, boolean isNeedShowLoading) {
        // The level becomes a speed name: 1 gives "1x" and 15 gives "15x".
        Video.HlsSpeedType type = Video.HlsSpeedType.getHlsSpeedType(levelSpeedValue + "x");
        // An unknown level, the current level, no video or no playback state give false without an
        // error callback.
        if (type == null || type == hlsSpeedType || video == null || !isInPlaybackState()) {
            return false;
        }
        // A local video without a download at that speed is still refused inside, through the
        // error listener, while this returns true.
        changeHlsSpeedType(type, true);
        return true;
    }

    @Override
    public int getLevel() {
        // The speed name without "x" is parsed, so "1x" gives 1.
        return Integer.parseInt(hlsSpeedType.getName().replace("x", ""));
    }

    @Override
    public int getBitRate() {
        return bitRate;
    }

    @Deprecated
    @Override
    public Video.HlsSpeedType getHlsSpeedType() {
        return hlsSpeedType;
    }

    /* ************************** subtitles ************************** */

    /**
     * Loads the subtitle file the video names under key, off the main thread, and shows its lines
     * at their times from then on.
     */
    @Override
    public boolean changeSRT(final String key) {
        // Refused when there is no video or it names no subtitle file under key.
        if (video == null || !video.getVideoSRT().containsKey(key)) {
            return false;
        }
        // The old lines go at once, so none shows while the new file loads.
        currSRTKey = key;
        srtItems = Collections.emptyList();
        final String url = video.getVideoSRT().get(key);
        // The parsed lines are dropped if a load or release happens meanwhile or another key is
        // chosen.
        final int id = loadId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PolyvSRTItemVO> items = PolyvSRTItemVO.parse(PolyvSDKUtil.getUrl2String(url));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id == loadId && key.equals(currSRTKey)) {
                            srtItems = items;
                        }
                    }
                });
            }
        }, "polyv-srt-load").start();
        return true;
    }

    private void showSRT(int position) {
        PolyvSRTItemVO line = null;
        // The first line covering the position wins, with its end excluded: a line from 1000 to
        // 4000 covers 1000 to 3999.
        for (PolyvSRTItemVO item : srtItems) {
            if (item.getFromTime() <= position && position < item.getToTime()) {
                line = item;
                break;
            }
        }
        // The listener hears only changes, with null when no line covers the position.
        if (line != shownSRT) {
            shownSRT = line;
            if (onVideoSRTListener != null) {
                onVideoSRTListener.onVideoSRT(line);
            }
        }
    }

    @Override
    public String getCurrSRTKey() {
        return currSRTKey;
    }

    @Override
    public void setOnVideoSRTListener(IPolyvOnVideoSRTListener listener) {
        onVideoSRTListener = listener;
    }

    /* ************************** questions ************************** */

    /** Pauses at the first question whose second the play has just passed, and shows it. */
    private void showQuestion(int second) {
        int from = lastSecond;
        // The window is (from, second], so a question shows on the tick that passes its second:
        // ticks at 9 and 10 show one at 10.
        lastSecond = second;
        // lastSecond moves even while questions are off or one shows, so questions passed
        // meanwhile are not shown later.
        if (!openQuestion || shownQuestion != null) {
            return;
        }
        // At most one question per tick, the first in list order; a later one in the same window
        // shows on the next tick.
        for (PolyvQuestionVO question : questions) {
            if (!handledQuestions.contains(question) && question.getSeconds() > from && question.getSeconds() <= second) {
                // pause runs before shownQuestion is set, and the set field then blocks start
                // until the question closes.
                pause(false);
                shownQuestion = question;
                handledQuestions.add(question);
                if (onQuestionOutListener2 != null) {
                    onQuestionOutListener2.onOut(question);
                }
                if (onQuestionOutListener != null) {
                    onQuestionOutListener.onOut(toQuestionVO(question));
                }
                if (questionOverdueMillis > 0) {
                    handler.postDelayed(questionOverdue, questionOverdueMillis);
                }
                return;
            }
        }
    }

    /** The question in the deprecated form. */
    private static QuestionVO toQuestionVO(PolyvQuestionVO question) {
        List<QuestionVO.ChoicesVO> choices = new ArrayList<QuestionVO.ChoicesVO>();
        for (PolyvQuestionChoicesVO choice : question.getChoices()) {
            choices.add(new QuestionVO.ChoicesVO(choice.getAnswer(), choice.getRightAnswer()));
        }
        // The deprecated form has no fields for the rest, which are left empty or 0.
        return new QuestionVO(question.getExamId(), question.getQuestion(), "", "", question.getType(), 0, 0, "",
                choices, question.getVid(), question.isForcible(), question.getSeconds(), "", 0, 0, 0, 0L, true);
    }

    private void closeQuestion(int answerStatus) {
        if (shownQuestion == null) {
            return;
        }
        handler.removeCallbacks(questionOverdue);
        handler.removeCallbacks(questionAnswered);
        // A saved right answer keeps the question out of later loads; a skip or fault does not.
        PolyvSDKClient.getInstance().getQuestionAnswerDBService().saveAnswer(
                new PolyvQuestionAnswerVO(vid, shownQuestion.getExamId(), answerStatus));
        shownQuestion = null;
        // start() resumes the video and also sets startOnPrepared.
        start();
    }

    /**
     * Right when the chosen choices are exactly the right ones: the tip says so, and after the
     * answer's overdue time the question closes and the video goes on. Wrong: the tip says so and
     * the question stays for another try.
     */
    @Override
    public void answerQuestion(List<Integer> answers) {
        if (shownQuestion == null) {
            return;
        }
        Set<Integer> right = new HashSet<Integer>();
        List<PolyvQuestionChoicesVO> choices = shownQuestion.getChoices();
        for (int i = 0; i < choices.size(); i++) {
            if (choices.get(i).getRightAnswer() == 1) {
                right.add(i);
            }
        }
        // Compared as sets, so order and repeats do not matter: with right choices 0 and 2, [2, 0,
        // 0] is right and [0] is wrong.
        if (right.equals(new HashSet<Integer>(answers))) {
            answerQuestion();
        } else {
            // A wrong answer leaves the question shown, and any overdue timer keeps running.
            tips("回答错误");
        }
    }

    @Override
    public void answerQuestion() {
        if (shownQuestion == null) {
            return;
        }
        // The overdue timer stops, so only the tip delay decides when the question closes; a delay
        // of 0 closes it on the next run of the main loop.
        handler.removeCallbacks(questionOverdue);
        tips("回答正确");
        handler.postDelayed(questionAnswered, questionAnswerOverdueMillis);
    }

    /** A question that must be answered cannot be skipped. */
    @Override
    public void skipQuestion() {
        if (shownQuestion == null) {
            return;
        }
        // A forcible question stays shown; the tip is the only response.
        if (shownQuestion.isForcible()) {
            tips("该问题不能跳过");
            return;
        }
        closeQuestion(PolyvQuestionAnswerVO.SKIP_STATUS);
    }

    @Override
    public void answerQuestionFault() {
        // Saves a fault answer and goes on; the question returns in later loads.
        closeQuestion(PolyvQuestionAnswerVO.FAULT_STATUS);
    }

    private void tips(String tips) {
        if (onQuestionAnswerTipsListener != null) {
            onQuestionAnswerTipsListener.onTips(tips);
        }
    }

    /** How long a question waits for its answer before it is skipped; 0 for ever. */
    @Override
    public void setQuestionOverdueTime(int hour, int minute, int second) {
        // Example: 0 h 1 min 30 s gives 90000 ms; the 60L keeps the sum in long.
        questionOverdueMillis = ((hour * 60L + minute) * 60 + second) * 1000;
    }

    /** How long the answer's tip shows before the video goes on. */
    @Override
    public void setQuestionAnswerOverdueTime(int hour, int minute, int second) {
        questionAnswerOverdueMillis = ((hour * 60L + minute) * 60 + second) * 1000;
    }

    @Deprecated
    @Override
    public void setOnQuestionOutListener(IPolyvOnQuestionOutListener listener) {
        onQuestionOutListener = listener;
    }

    @Override
    public void setOnQuestionOutListener(IPolyvOnQuestionOutListener2 listener) {
        onQuestionOutListener2 = listener;
    }

    @Override
    public void setOnQuestionAnswerTipsListener(IPolyvOnQuestionAnswerTipsListener listener) {
        onQuestionAnswerTipsListener = listener;
    }

    /* ************************** progress and statistics ************************** */

    private void saveProgress(int position) {
        // Nothing is saved before a load succeeds or without a progress service.
        if (playMode != PlayMode.IDLE && PolyvSDKClient.getInstance().getVideoProgressService() != null) {
            PolyvSDKClient.getInstance().getVideoProgressService().saveProgress(vid, position);
        }
    }

    private void statDemand() {
        // No statistics before the video info is known.
        if (video == null) {
            return;
        }
        // Example: a 400 s video at 1.5x is sent as 600 s, matching the 1x position sent with it.
        int duration = hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X ? (int) (getDuration() * 1.5) : getDuration();
        PolyvVideoUtil.statDemand(pid, vid, 0, watchTimeDuration, stayTimeDuration, getPositionAtNormalSpeed() / 1000,
                duration / 1000, viewerId, viewLogParams[0], viewLogParams[1], viewLogParams[2],
                viewLogParams[3], viewLogParams[4]);
    }

    @Override
    public int getWatchTimeDuration() {
        return watchTimeDuration;
    }

    @Override
    public int getStayTimeDuration() {
        return stayTimeDuration;
    }

    /* ************************** gestures ************************** */

    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_LEFT = 1;
    private static final int GESTURE_RIGHT = 2;
    private static final int GESTURE_SWIPE = 3;
    /**
     * One gesture for the whole touch, from its first move until clearGestureInfo on up or cancel.
     */
    private int gesture = GESTURE_NONE;

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event lets the view receive the rest of the touch.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap toggles the controller unless a question shows; the listener hears whether a
            // question shows and whether the controller was to be shown.
            boolean question = shownQuestion != null;
            boolean show = mediaController != null && !mediaController.isShowing();
            if (!question && mediaController != null) {
                if (show) {
                    mediaController.show();
                } else {
                    mediaController.hide();
                }
            }
            callOnGestureClickListener(question, show);
            return true;
        }

        /**
         * The first move picks the gesture: sideways a swipe (seek), up or down on the left half
         * the brightness, on the right half the volume. The default is left out while a question
         * shows.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (gesture == GESTURE_NONE) {
                // The first move picks the gesture: more sideways than vertical means a swipe,
                // otherwise the half of the view the finger is on.
                gesture = Math.abs(distanceX) > Math.abs(distanceY) ? GESTURE_SWIPE
                        : e2.getX() < getWidth() / 2f ? GESTURE_LEFT : GESTURE_RIGHT;
            }
            boolean question = shownQuestion != null;
            // A full-width swipe moves 60 s: on a 1080 px view, 18 px to the right gives a
            // distanceX of -18 and a step of +1000 ms. Vertically, 6 px up on a 600 px view gives
            // +1 point. Math.max(1, …) guards a zero size.
            int step = gesture == GESTURE_SWIPE ? Math.round(-distanceX * 60000 / Math.max(1, getWidth()))
                    : Math.round(distanceY * 100 / Math.max(1, getHeight()));
            // Moves too small to round to a step are ignored and reported to no listener.
            if (step == 0) {
                return true;
            }
            if (gesture == GESTURE_SWIPE) {
                if (step < 0) {
                    // Both listener arguments carry whether a question shows.
                    callOnGestureSwipeLeftListener(question, question);
                } else {
                    callOnGestureSwipeRightListener(question, question);
                }
                if (!question && isInPlaybackState()) {
                    // The seek is clamped to the range from 0 to the duration and skipped while a
                    // question shows.
                    seekTo(Math.max(0, Math.min(getDuration(), getCurrentPosition() + step)));
                }
            } else if (gesture == GESTURE_LEFT) {
                if (step > 0) {
                    callOnGestureLeftUpListener(question, question);
                } else {
                    callOnGestureLeftDownListener(question, question);
                }
                if (!question) {
                    // Brightness and volume move by the step, clamped to 0 through 100.
                    setBrightness(Math.max(0, Math.min(100, getBrightness() + step)));
                }
            } else {
                if (step > 0) {
                    callOnGestureRightUpListener(question, question);
                } else {
                    callOnGestureRightDownListener(question, question);
                }
                if (!question) {
                    setVolume(Math.max(0, Math.min(100, getVolume() + step)));
                }
            }
            return true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!needGestureDetector) {
            return super.onTouchEvent(event);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        // Up and cancel end the gesture, so the next touch picks its own.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            clearGestureInfo();
        }
        return handled;
    }

    @Override
    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    @Override
    public void clearGestureInfo() {
        gesture = GESTURE_NONE;
    }

    @Override
    public void setNeedGestureDetector(boolean needGestureDetector) {
        this.needGestureDetector = needGestureDetector;
    }

    @Override
    public boolean getNeedGestureDetector() {
        return needGestureDetector;
    }

    /* ************************** screen, sound ************************** */

    @Deprecated
    @Override
    public void setVideoLayout(int videoLayout) {
        setAspectRatio(videoLayout);
    }

    /**
     * One of the {@link IRenderView} AR_ rules.
     */
    @Override
    public boolean setAspectRatio(int aspectRatio) {
        // Values outside the AR_ASPECT_FIT_PARENT to AR_ASPECT_WRAP_CONTENT range are refused.
        if (aspectRatio < IRenderView.AR_ASPECT_FIT_PARENT || aspectRatio > IRenderView.AR_ASPECT_WRAP_CONTENT) {
            return false;
        }
        ijkVideoView.setCurrentAspectRatio(aspectRatio);
        return true;
    }

    @Override
    public int getAspectRatio() {
        return ijkVideoView.getCurrentAspectRatio();
    }

    /** The brightness of the window of the view's activity, 0 to 100. */
    @Override
    public boolean setBrightness(int brightness) {
        // Only a view inside an activity has a window to set.
        if (!(getContext() instanceof Activity)) {
            return false;
        }
        setBrightness((Activity) getContext(), brightness);
        return true;
    }

    @Override
    public void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // 0 to 100 maps to the window's 0 to 1: 50 gives 0.5.
        params.screenBrightness = Math.max(0, Math.min(100, brightness)) / 100f;
        activity.getWindow().setAttributes(params);
    }

    @Override
    public int getBrightness() {
        return getContext() instanceof Activity ? getBrightness((Activity) getContext()) : 0;
    }

    /** The window's own brightness, else the system's. */
    @Override
    public int getBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        // A negative window value means the window follows the system setting, whose 0 to 255 is
        // scaled: 128 gives 50. 255 is used when the setting cannot be read.
        if (brightness < 0) {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) * 100 / 255;
        }
        return Math.round(brightness * 100);
    }

    /** The music stream's volume, 0 to 100. */
    @Override
    public int getVolume() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: 7 of 15 gives 46; a maximum of 0 gives 0.
        return max == 0 ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
    }

    @Override
    public void setVolume(int volume) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: 50 with a maximum of 15 gives round(7.5) = 8.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(Math.max(0, Math.min(100, volume)) * max / 100f), 0);
    }

    @Override
    public void openSound() {
        openSound = true;
        // Only the current player changes; a later player gets muted in onPrepared.
        if (ijkVideoView.getMediaPlayer() != null) {
            ijkVideoView.getMediaPlayer().setVolume(1, 1);
        }
    }

    @Override
    public void closeSound() {
        openSound = false;
        if (ijkVideoView.getMediaPlayer() != null) {
            ijkVideoView.getMediaPlayer().setVolume(0, 0);
        }
    }

    @Override
    public boolean isOpenSound() {
        return openSound;
    }

    /* ************************** advert player, controller, indicator ************************** */

    @Override
    public PolyvAuxiliaryVideoView getAuxiliaryVideoView() {
        return auxiliaryVideoView;
    }

    @Override
    public void setAuxiliaryVideoView(PolyvAuxiliaryVideoView auxiliaryVideoView) {
        // The advert player is used from the next playVideo on.
        this.auxiliaryVideoView = auxiliaryVideoView;
    }

    @Deprecated
    @Override
    public void playNext() {
        if (auxiliaryVideoView != null) {
            auxiliaryVideoView.playNext();
        }
    }

    @Deprecated
    @Override
    public boolean isPlayStageMain() {
        return !preRollPlaying;
    }

    @Override
    public PolyvBaseMediaController getMediaController() {
        return mediaController;
    }

    @Override
    public void setMediaController(PolyvBaseMediaController controller) {
        mediaController = controller;
        ijkVideoView.setMediaController(controller);
    }

    @Deprecated
    @Override
    public void setMediaController(com.easefun.polyvsdk.ijk.widget.media.IMediaController controller) {
        // Only a PolyvBaseMediaController is kept for taps and bit rate changes; any other
        // controller goes to the player alone.
        if (controller instanceof PolyvBaseMediaController) {
            setMediaController((PolyvBaseMediaController) controller);
        } else {
            ijkVideoView.setMediaController(controller);
        }
    }

    @Deprecated
    @Override
    public void setMediaBufferingIndicator(View view) {
        setPlayerBufferingIndicator(view);
    }

    @Override
    public void setPlayerBufferingIndicator(View playerBufferingIndicator) {
        this.playerBufferingIndicator = playerBufferingIndicator;
        // Applies the current buffering state to the new indicator at once.
        setBuffering(buffering);
    }

    /* ************************** switches ************************** */

    @Override
    public void setOpenAd(boolean openAd) {
        this.openAd = openAd;
    }

    @Override
    public void setOpenTeaser(boolean openTeaser) {
        this.openTeaser = openTeaser;
    }

    @Override
    public void setOpenQuestion(boolean openQuestion) {
        this.openQuestion = openQuestion;
    }

    @Override
    public void setOpenSRT(boolean openSRT) {
        this.openSRT = openSRT;
    }

    @Override
    public void setOpenPreload(boolean openPreload) {
        setOpenPreload(openPreload, 0);
    }

    /**
     * With preload, the video is opened while the pre-roll plays, seconds after it begins, so
     * that it starts at once when the pre-roll ends.
     */
    @Override
    public void setOpenPreload(boolean openPreload, int seconds) {
        this.openPreload = openPreload;
        // Negative seconds count as 0.
        this.preloadSeconds = Math.max(0, seconds);
    }

    @Override
    public boolean isOpenPreload() {
        return openPreload;
    }

    /** Sent as the player's User-Agent from the next setVid on. */
    @Deprecated
    @Override
    public void setUserAgent(String userAgent) {
        // Read at each open, so a reload also sends it.
        this.userAgent = userAgent;
    }

    /* ************************** video and viewer ************************** */

    @Override
    public Video getVideo() {
        return video;
    }

    @Override
    public String getCurrentVideoId() {
        return vid;
    }

    @Override
    public void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }

    @Override
    public String getViewerId() {
        return viewerId;
    }

    @Override
    public void setViewerName(String viewerName) {
        this.viewerName = viewerName;
    }

    @Override
    public String getViewerName() {
        return viewerName;
    }

    @Override
    public void setViewerParam(String param) {
        viewerParam = param;
    }

    @Override
    public String getViewerParam() {
        return viewerParam;
    }

    @Override
    public void setViewLogParam1(String param) {
        viewLogParams[0] = param;
    }

    @Override
    public void setViewLogParam2(String param) {
        viewLogParams[1] = param;
    }

    @Override
    public void setViewLogParam3(String param) {
        viewLogParams[2] = param;
    }

    @Override
    public void setViewLogParam4(String param) {
        viewLogParams[3] = param;
    }

    @Override
    public void setViewLogParam5(String param) {
        viewLogParams[4] = param;
    }

    @Override
    public String getViewLogParam1() {
        return viewLogParams[0];
    }

    @Override
    public String getViewLogParam2() {
        return viewLogParams[1];
    }

    @Override
    public String getViewLogParam3() {
        return viewLogParams[2];
    }

    @Override
    public String getViewLogParam4() {
        return viewLogParams[3];
    }

    @Override
    public String getViewLogParam5() {
        return viewLogParams[4];
    }

    /* ************************** slides of a live class ************************** */

    @Override
    public void setPPTLiveDrawView(IPolyvLivePPTView ppt, boolean isResume) {
        pptView = ppt;
        pptResume = isResume;
    }

    @Override
    public void PPTLiveLayoutChange() {
        pptResume = false;
    }

    @Override
    public void PPTLiveLayoutResume() {
        pptResume = true;
    }

    @Override
    public boolean isPPTResume() {
        return pptResume;
    }

    /** The player takes the touches while no slides view is laid over it. */
    @Override
    public boolean onPPTLiveTranTouchEvent(MotionEvent event, int ppt_rote) {
        // Touches reach the gesture handling only without a slides view or while it is resumed.
        return (pptView == null || pptResume) && onTouchEvent(event);
    }

    @Override
    public boolean canShowControllerToPPTPlayback() {
        return pptStatus;
    }

    @Override
    public String getCurrentVid() {
        return vid;
    }

    @Override
    public void setPPTVid(String vid, int bitRate, boolean isStartPlay) {
        // The same as setVid with these arguments.
        setVid(vid, bitRate, isStartPlay);
    }

    @Override
    public void setPPTVideoURI(Uri uri) {
        // URI play opens the address directly, with no info, token, pre-roll or questions.
        release();
        playMode = PlayMode.URI_PLAY;
        path = uri.toString();
        open();
    }

    @Override
    public void setPPTStatus(boolean pptStatus) {
        this.pptStatus = pptStatus;
    }

    /** Slides playback has no next part here to go on to. */
    @Override
    public void setAutoContinue(boolean isBarJumpPPT) {
    }

    /* ************************** raw player listeners ************************** */

    @Deprecated
    @Override
    public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener listener) {
        // Raw listeners are wrapped in the Polyv listener types; null clears the listener.
        setOnCompletionListener(listener == null ? null : new IPolyvOnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                listener.onCompletion(mp);
            }
        });
    }

    @Deprecated
    @Override
    public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener listener) {
        setOnPreparedListener(listener == null ? null : new IPolyvOnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                listener.onPrepared(mp);
            }
        });
    }

    @Deprecated
    @Override
    public void setOnErrorListener(final IMediaPlayer.OnErrorListener listener) {
        setOnErrorListener(listener == null ? null : new IPolyvOnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return listener.onError(mp, what, extra);
            }
        });
    }

    @Deprecated
    @Override
    public void setOnBufferingUpdateListener(final IMediaPlayer.OnBufferingUpdateListener listener) {
        setOnBufferingUpdateListener(listener == null ? null : new IPolyvOnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                listener.onBufferingUpdate(mp, percent);
            }
        });
    }

    @Deprecated
    @Override
    public void setOnInfoListener(final IMediaPlayer.OnInfoListener listener) {
        setOnInfoListener(listener == null ? null : new IPolyvOnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return listener.onInfo(mp, what, extra);
            }
        });
    }
}
