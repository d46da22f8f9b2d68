/*
 * Plays videos in an IjkVideoView inside a Robolectric activity, against the video, content and
 * stats services of StandInServer. setUp sets the PolyvSDKClient account, builds the activity and
 * view, and registers listeners that append a label to events. Each test then checks those labels
 * for content and order. Time moves only as the main looper is idled: waitFor advances it in steps
 * until a condition holds, and play advances it by a fixed span. Adverts, teasers and reminders
 * depend on the auxiliary view that auxiliary() wires in before setVid.
 */
package com.easefun.polyvsdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.util.PolyvVideoProgressDatabaseUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.video.auxiliary.PolyvAuxiliaryVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;
import server.StatsService;
import server.VideoContentService;

/**
 * The player view as an app uses it, against the stand-in video services. The play token goes
 * over https through HttpURLConnection, which the JDK's TLS serves only without Conscrypt.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PolyvVideoViewTest {

    /** An HLS video of 30 s, of the app's account, with adverts and a teaser. */
    static final String VID = "1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d_1";

    /**
     * JUnit builds a new instance for each test, so these fields, and the events list above all,
     * start fresh every time.
     */
    private Activity activity;
    private IjkVideoView view;
    /**
     * Every listener appends to this list, so the test can check the order in which different
     * callbacks fired.
     */
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        // Every test starts with this account; tests that need another one switch it after setUp.
        PolyvSDKClient.getInstance().setConfig("1a2b3c4d5e", "secret", "read", "write");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new IjkVideoView(activity);
        activity.setContentView(view);
        // The casts pick the numbered listener interfaces among the overloaded setters.
        view.setOnPreparedListener((IPolyvOnPreparedListener2) () -> events.add("prepared"));
        view.setOnInfoListener((IPolyvOnInfoListener2) (what, extra) -> events.add("info " + what));
        view.setOnCompletionListener((IPolyvOnCompletionListener2) () -> events.add("completed"));
        view.setOnVideoStatusListener(status -> events.add("status " + status));
        view.setOnVideoPlayErrorListener((IPolyvOnVideoPlayErrorListener2) what -> events.add("error " + what));
        view.setOnPlayPauseListener(new IPolyvOnPlayPauseListener() {
            public void onPlay() {
                events.add("play");
            }

            public void onPause() {
                events.add("pause");
            }

            public void onCompletion() {
                events.add("play completion");
            }
        });
    }

    /** Lets the main looper run, 50 ms of its clock at a time, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Waits at most 300 rounds of 50 ms of looper time, which is 15 s on the looper clock. The
        // 10 ms real sleep in each round lets replies from other threads arrive before the
        // condition is checked again.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Advances the looper clock by a fixed span without checking any condition, so playback moves
     * on by about that much.
     */
    static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A control bar that shows what the view tells it. */
    static class Controller extends PolyvBaseMediaController {
        /**
         * Records what the view hands it, so tests can check that the view wired and toggled the
         * controller; setAnchorView does nothing.
         */
        IPolyvVideoView player;
        boolean showing;
        boolean enabled;

        Controller(Activity activity) {
            super(activity);
        }

        @Override
        public void setMediaPlayer(IPolyvVideoView player) {
            this.player = player;
        }

        public void show() {
            showing = true;
        }

        public void show(int timeout) {
            showing = true;
        }

        public void hide() {
            showing = false;
        }

        public boolean isShowing() {
            return showing;
        }

        public void setAnchorView(View view) {
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    @Test
    public void onlineVideoPlaysWithItsListenersAndController() {
        Controller controller = new Controller(activity);
        // The controller is set before setVid, so the view can hand itself over and enable it once
        // the video is prepared.
        view.setMediaController(controller);
        view.setOnVideoSRTListener(line -> events.add(line == null ? "no subtitle" : "subtitle " + line.getSubTitle()));
        view.setVid(VID);
        waitFor(view::isPlaying);
        assertFalse(view.isLocalPlay());
        assertEquals(30000, view.getDuration());
        assertTrue(events.toString(), events.containsAll(List.of("prepared", "info 3", "play", "status 3")));
        assertSame(view, controller.player);
        assertTrue(controller.enabled);

        // A DOWN followed by an UP at the same point 50 ms later counts as a tap, which shows the
        // controller.
        long time = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(controller.isShowing());

        // After the first subtitle and 12 s of play, a null line ("no subtitle") falls between the
        // first and second subtitles; the space between two lines is reported as null.
        waitFor(() -> events.contains("subtitle 先画猫的头"));
        play(12000);
        int gap = events.indexOf("no subtitle");
        assertTrue(events.toString(), events.indexOf("subtitle 先画猫的头") < gap && gap < events.indexOf("subtitle 再画两只耳朵"));
        int position = view.getCurrentPosition();
        // 12 s of looper time from the first subtitle puts the position at 12000 or more.
        assertTrue(position + "", position >= 12000);
        view.pause();
        assertTrue(view.isPauseState());
        assertEquals(position, view.getCurrentPosition());
        // Pausing saves the position to the progress database and causes a /v1/view record naming
        // VID to reach StatsService.
        assertEquals(position, PolyvVideoProgressDatabaseUtil.getVideoProgress(VID));
        waitFor(() -> StatsService.received().stream().anyMatch(r -> r.startsWith("/v1/view") && r.contains(VID)));

        view.start();
        // Seeking to 29000 of the 30000 ms lets the video complete, and completion hides the
        // controller.
        view.seekTo(29000);
        waitFor(view::isCompletedState);
        assertFalse(controller.isShowing());
        assertTrue(events.toString(), events.containsAll(List.of("pause", "play completion", "completed")));
    }

    /** An MP4 video of 9 s, online and from its download; its pre-roll advert has no teaser after it. */
    @Test
    public void mp4VideoPlaysOnlineAndDownloadedToItsEndWithNoTeaserReminder() throws Exception {
        String vid = "1a2b3c4d5e9f8e7d6c5b4a3f2e1d0c9b_1";
        // The downloaded file is the vid with "_1" replaced by "_1.mp4", in the SDK's download
        // folder. The first pass runs with no such file.
        File mp4 = new File(PolyvSDKClient.getInstance().getDownloadDir(), vid.replace("_1", "_1.mp4"));
        auxiliary();
        for (boolean local : new boolean[]{false, true}) {
            if (local) {
                // For the second pass, the service's bytes for that name are written to the
                // download folder, so isLocalPlay becomes true.
                Files.write(mp4.toPath(), VideoContentService.content(mp4.getName(), null));
            }
            view.setVid(vid);
            waitFor(view::isPlaying);
            assertEquals(local, view.isLocalPlay());
            assertEquals(9000, view.getDuration());
            // 9 s of looper time reaches the end of the 9000 ms video in both passes.
            play(9000);
            assertTrue(view.isCompletedState());
        }
        // The reminder callback is set in auxiliary(), yet no "remind" is recorded, which matches
        // the absence of a teaser after this advert.
        assertTrue(events.toString(), events.contains("advert advert-before.png") && !events.contains("remind"));
        // Deleted so that no later test finds a download for this vid.
        mp4.delete();
    }

    @Test
    public void bitRateSpeedAndSeekTakeEffect() {
        view.setVid(VID);
        waitFor(view::isPlaying);
        play(6000);
        // Switching to bit rate 2 returns true and playback goes on from 6000 ms or later; asking
        // for the same rate again returns false.
        assertTrue(view.changeBitRate(2));
        waitFor(view::isPlaying);
        assertEquals(2, view.getBitRate());
        assertTrue(view.getCurrentPosition() >= 6000);
        assertFalse(view.changeBitRate(2));
        assertEquals(Arrays.asList(PolyvBitRate.chaoQing, PolyvBitRate.gaoQing, PolyvBitRate.liuChang, PolyvBitRate.ziDong), PolyvBitRate.getDescBitRateList());

        // At 1.5x the reported duration is 30000 / 1.5 = 20000 and the level is 15. The position
        // is scaled the same way: a little over 6000 ms of play becomes just over 4000, hence the
        // range [4000, 5000).
        view.changeHlsSpeedType(Video.HlsSpeedType.SPEED_1_5X);
        waitFor(() -> view.isPlaying() && view.getDuration() == 20000);
        assertEquals(15, view.getLevel());
        int position = view.getCurrentPosition();
        assertTrue(position + "", position >= 4000 && position < 5000);
        view.seekTo(15000);
        waitFor(() -> view.getCurrentPosition() >= 15000);
        // Seeking to 15000 at this speed leads to error 30007 through the play-error listener.
        waitFor(() -> events.contains("error 30007"));
    }

    @Test
    public void questionsPauseAtTheirTimesUntilAnsweredOrSkipped() throws Exception {
        // The second choice is marked right. Two questions for VID go into the question database:
        // e1 at 3 s, marked forcible, and e2 at 6 s, not marked forcible.
        String choices = "[{\"answer\": \"横\", \"right_answer\": 0}, {\"answer\": \"竖\", \"right_answer\": 1}]";
        PolyvSDKClient.getInstance().getQuestionDBService().insertQuestionList(PolyvQuestionVO.formatQuestion(
                "[{\"examId\": \"e1\", \"vid\": \"" + VID + "\", \"question\": \"哪一笔?\", \"seconds\": 3, \"forcible\": true, \"choices\": " + choices + "},"
                        + "{\"examId\": \"e2\", \"vid\": \"" + VID + "\", \"question\": \"再一题\", \"seconds\": 6, \"choices\": " + choices + "}]", true));
        List<String> asked = new ArrayList<>();
        view.setOpenQuestion(true);
        // Question ids and answer tips go into one list, so their order can be checked together.
        view.setOnQuestionOutListener((IPolyvOnQuestionOutListener2) question -> asked.add(question.getExamId()));
        view.setOnQuestionAnswerTipsListener(asked::add);
        view.setVid(VID);
        waitFor(() -> asked.contains("e1"));
        assertFalse(view.isPlaying());
        // Trace: skipping the forcible e1 gives a tip and leaves playback paused. The wrong answer
        // (0) gives a tip, and the video is still paused 2 s later. The right answer (1) resumes
        // play. e2 can be skipped, and skipping it resumes play too.
        view.skipQuestion();
        view.answerQuestion(List.of(0));
        play(2000);
        assertFalse(view.isPlaying());
        view.answerQuestion(List.of(1));
        waitFor(view::isPlaying);
        waitFor(() -> asked.contains("e2"));
        view.skipQuestion();
        waitFor(view::isPlaying);
        assertEquals(List.of("e1", "该问题不能跳过", "回答错误", "回答正确", "e2"), asked);

        // Setting the same vid again asks only e2, which had been skipped; e1, answered right, is
        // not asked again, and e2 comes at 6000 ms or later.
        asked.clear();
        view.setVid(VID);
        waitFor(() -> asked.contains("e2"));
        assertEquals(List.of("e2"), asked);
        assertTrue(view.getCurrentPosition() >= 6000);
    }

    @Test
    public void anInteractiveVideoPlayedOnlineAsksItsQuestionsFromTheExamService() {
        // Switches to an account whose vid has questions. None were put in the database, so the
        // question asked comes from the exam service, at 5000 ms or later.
        PolyvSDKClient.getInstance().setConfig("3c4d5e6f7a", "secret", "read", "write");
        List<String> asked = new ArrayList<>();
        view.setOpenQuestion(true);
        view.setOnQuestionOutListener((IPolyvOnQuestionOutListener2) question -> asked.add(question.getExamId()));
        view.setVid("3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f_3");
        waitFor(() -> !asked.isEmpty());
        assertFalse(view.isLocalPlay());
        assertEquals(List.of("3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f_q1"), asked);
        assertTrue(view.getCurrentPosition() >= 5000);
    }

    @Test
    public void refusalsRaiseTheirErrorTypes() {
        // Each refused vid is reported through the play-error listener with its own code, and the
        // four codes checked are 20016, 20014, 20009 and 20010. A file that does not exist reaches
        // the player's error listener instead.
        view.setOnErrorListener((IPolyvOnErrorListener2) () -> events.add("player error"));
        view.setVid("not a vid");
        view.setVid("3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f_3");
        view.setVid("1a2b3c4d5e0000000000000000000000_1");
        waitFor(() -> events.contains("error 20016"));
        // The account is switched before the last vid, whose prefix matches the new account.
        PolyvSDKClient.getInstance().setConfig("2b3c4d5e6f", "secret", "read", "write");
        view.setVid("2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e_2");
        waitFor(() -> events.contains("error 20010"));
        assertTrue(events.toString(), events.containsAll(List.of("error 20014", "error 20009")));
        view.setPPTVideoURI(Uri.fromFile(new File("no such video.mp4")));
        waitFor(() -> events.contains("player error"));
    }

    /** The advert and teaser player, with a reminder 1 s ahead, and the adverts it shows noted. */
    private void auxiliary() {
        // The auxiliary view must sit in the activity at a real size to play adverts and teasers.
        // The reminder is set 1 s ahead, and ads and the teaser are both opened before any setVid.
        PolyvAuxiliaryVideoView auxiliary = new PolyvAuxiliaryVideoView(activity);
        activity.addContentView(auxiliary, new ViewGroup.LayoutParams(320, 180));
        auxiliary.setOpenRemind(true, 1);
        auxiliary.setOnRemindCallback(() -> events.add("remind"));
        view.setAuxiliaryVideoView(auxiliary);
        view.setOpenAd(true);
        view.setOpenTeaser(true);
        // Advert names are cut to their last path segment by name(), so events hold only file
        // names.
        view.setOnAdvertisementOutListener((IPolyvOnAdvertisementOutListener2) ad -> events.add("advert " + name(ad.getMatterUrl())));
    }

    @Test
    public void advertsAndTeaserPlayAroundTheVideo() {
        auxiliary();
        view.setOnAdvertisementEventListener(new IPolyvOnAdvertisementEventListener2() {
            public void onShow(PolyvADMatterVO ad) {
                events.add("show " + name(ad.getMatterUrl()));
            }

            public void onClick(PolyvADMatterVO ad) {
            }
        });
        view.setOnAdvertisementCountDownListener(new IPolyvOnAdvertisementCountDownListener() {
            public void onCountDown(int second) {
                events.add("count " + second);
            }

            public void onEnd() {
                events.add("count end");
            }
        });
        view.setOnTeaserOutListener(url -> events.add("teaser " + name(url)));
        view.setOnTeaserCountDownListener(() -> events.add("teaser end"));
        view.setVid(VID);
        waitFor(view::isPlaying);
        List<String> before = new ArrayList<>(events);
        // Keeps only advert, show, count end, teaser, remind and play labels, so the numbered
        // countdowns and status labels drop out. Trace: the pre-roll advert shows and its
        // countdown ends; then come the shown item, the reminder and a second countdown end; then
        // the teaser appears and ends, and play begins.
        before.removeIf(e -> !e.matches("advert.*|show.*|count end|teaser.*|remind|play"));
        assertEquals(List.of("advert advert-before.png", "count end", "show 3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f_1.m3u8",
                "remind", "count end", "teaser teaser.png", "teaser end", "play"), before);
        // The numbered countdown labels are checked separately and in any order, because they
        // interleave with the ones filtered out above.
        assertTrue(events.toString(), events.containsAll(List.of("count 2", "count 1", "count 3")));

        view.pause();
        // Pausing shows the pause advert as the very latest event.
        assertEquals("advert advert-pause.png", events.get(events.size() - 1));
        view.start();
        view.seekTo(29500);
        waitFor(() -> events.contains("advert advert-after.png"));
        // The post-roll advert comes only after completion; 3 s later its countdown has ended and
        // that is the last event.
        assertTrue(events.indexOf("completed") < events.indexOf("advert advert-after.png"));
        play(3000);
        assertEquals("count end", events.get(events.size() - 1));
    }

    private static String name(String url) {
        // Returns the text after the last '/'. With no '/', lastIndexOf gives -1, the start index
        // is 0, and the whole string is returned.
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
