/*
 * Drives DanmakuManager and DanmakuLiveManager end to end against the local server that
 * StandInServer starts, and checks what lands on a DanmakuView once the parser from
 * getBaseDanmakuParser is prepared on it. Other viewers' danmaku are planted straight into
 * DanmakuStore, while the manager's own go through sendDanmakuToServer. The Told recorder collects
 * every listener callback so assertions can read them in order. Asynchronous sends and polls are
 * waited on with await, which sleeps in real time, while the player's progress is driven by play,
 * which advances the Robolectric main looper clock. Before listeners are attached, each test
 * starts the server and clears DanmakuTempMyself's static list of one's own danmaku.
 */
package com.easefun.polyvsdk.danmaku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.ijk.IjkVideoView;

import dg.d_2;

import dh.c_2;

import dj.a_2;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.DanmakuStore;
import server.StandInServer;

/**
 * The SDK's danmaku calls against the stand-in danmaku service, shown on a plain danmaku view; the
 * poll runs beside the player view, on the player view test's configuration.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DanmakuTest {

    /** What a DanmakuManager's listeners are told: "success" or the failure code. */
    static class Told implements DanmakuManager.SendDanmakuListener, DanmakuManager.GetDanmakuListener {
        /**
         * Each callback is recorded in arrival order as "success", as "success " plus the limit,
         * or as the Integer failure code, so toString reads e.g. "[success 2]". A copy-on-write
         * list is used because sends and polls report from worker threads while the test thread
         * reads it.
         */
        final List<Object> events = new CopyOnWriteArrayList<>();
        /**
         * Holds the list from the most recent successful fetch only; each fetch overwrites it.
         */
        List<DanmakuInfo> got;

        @Override
        public void success() {
            events.add("success");
        }

        @Override
        public void success(int limit, List<DanmakuInfo> danmakus) {
            events.add("success " + limit);
            got = danmakus;
        }

        @Override
        public void fail(int errorType) {
            events.add(errorType);
        }
    }

    /**
     * These fields are built fresh for each test, since JUnit makes a new instance per test
     * method, so listeners and the view's danmaku never carry over.
     */
    private final DanmakuManager manager = new DanmakuManager();
    private final Told told = new Told();
    private final DanmakuView view = new DanmakuView(RuntimeEnvironment.getApplication());
    private final c_2 context = new c_2();
    /**
     * Expected text sizes below are the requested size times (density - 0.6); at a density of 1.0,
     * size 24 would give 24 * 0.4 = 9.6.
     */
    private final float density = Resources.getSystem().getDisplayMetrics().density;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // DanmakuTempMyself is static, so without clearing it a danmaku sent in one test would
        // still count as one's own in the next.
        DanmakuTempMyself.clearTempDanmaku();
        manager.setSendDanmakuListener(told);
        manager.setGetDanmakuListener(told);
    }

    /** Stores a danmaku at the stand-in as another viewer's. */
    static void others(String vid, String msg, String time, String fontSize, String fontMode, String fontColor) {
        // All six values go in as strings, as a sender would post them (e.g. fontColor
        // "0x00FF00"), so tests can plant entries without the SDK's send path.
        Map<String, String> posted = new HashMap<>();
        posted.put("vid", vid);
        posted.put("msg", msg);
        posted.put("time", time);
        posted.put("fontSize", fontSize);
        posted.put("fontMode", fontMode);
        posted.put("fontColor", fontColor);
        DanmakuStore.add(posted);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 200 times with 50 ms sleeps between, about ten seconds of real time, and
        // stops early once the condition holds; the final assert fails the test if it never did.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the main looper for the time of its clock: the player plays on it. */
    static void play(long millis) {
        // Advances the looper's fake clock and runs every task due in that span; it does not wait
        // in real time, so work on other threads still needs await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(d_2 danmaku) {
        // Uses b when it is set, otherwise the lines in c joined with "|", so a two-line entry
        // {"second", "line"} compares as "second|line".
        return danmaku.b != null ? danmaku.b.toString() : String.join("|", danmaku.c);
    }

    @Test
    public void fetchesTheStoredDanmakuAsXmlThatParsesIntoDanmakus() throws Exception {
        others("fetch_1", "first", "00:00:03", "16", "bottom", "0x00FF00");
        others("fetch_1", "second\nline", "00:01:02", "24", "top", "0xFF0000");

        // With no limit both stored entries come back, and the listener hears "success 2".
        view.prepare(manager.getBaseDanmakuParser(manager.getDanmakuByServer("fetch_1")), context);

        assertEquals("[success 2]", told.events.toString());
        assertEquals("first", told.got.get(0).getMsg());
        List<d_2> shown = view.getDanmakus();
        assertEquals(2, shown.size());
        // The entry stored second comes first in the view's list.
        d_2 newest = shown.get(0);
        assertEquals(5, newest.getType());
        // "00:01:02" is 62 seconds, so 62 * 1000 = 62000 ms.
        assertEquals(62000, newest.getTime());
        // The real newline in "second\nline" splits the text into two lines.
        assertArrayEquals(new String[] {"second", "line"}, newest.c);
        // fontColor "0xFF0000" is expected back with an ff alpha byte added, as 0xffff0000.
        assertEquals(0xffff0000, newest.e);
        assertEquals(24 * (density - 0.6f), newest.j, 0.001f);
        // "bottom" gives type 4, where "top" gave type 5.
        assertEquals(4, shown.get(1).getType());
        assertEquals(0xff00ff00, shown.get(1).e);

        DanmakuView limited = new DanmakuView(RuntimeEnvironment.getApplication());
        // With a limit of 1 only one entry is parsed, and it is the later-stored one.
        limited.prepare(manager.getBaseDanmakuParser(manager.getDanmakuByServer("fetch_1", 1)), context);
        assertEquals(1, limited.getDanmakus().size());
        assertEquals("second|line", text(limited.getDanmakus().get(0)));

        // A vid with nothing stored gives null and a VIDEO_NOT_DANMAKU code; the two fetches
        // before each added one event, so the code sits at index 2.
        assertNull(manager.getDanmakuByServer("fetch_none", 5));
        assertEquals(DanmakuException.VIDEO_NOT_DANMAKU, told.events.get(2));
    }

    @Test
    public void parserLeavesOutWhatItCannotRead() {
        // Only the first and fifth elements survive: mode 3, a non-numeric time, a missing p
        // attribute and the unclosed last element are each dropped, and the extra fifth field on
        // the first does not stop it being read.
        String xml = "<i><d p=\"1.5,1,18,255,9\">kept</d><d p=\"2,3,18,255\">no such mode</d>"
                + "<d p=\"x,1,18,255\">bad time</d><d>no p</d><d p=\"3,5,16,0\">black</d><d p=\"4,1,16,1";
        a_2 parser = manager.getBaseDanmakuParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        view.prepare(parser, context);

        List<d_2> shown = view.getDanmakus();
        assertEquals(2, shown.size());
        assertEquals("kept", text(shown.get(0)));
        // A time of "1.5" seconds is read as 1500 ms.
        assertEquals(1500, shown.get(0).getTime());
        // Colour 255 is expected as 0xff0000ff and colour 0 as 0xff000000; h holds 0xff000000
        // beside the non-black entry and 0xffffffff beside the black one.
        assertEquals(0xff0000ff, shown.get(0).e);
        assertEquals(0xff000000, shown.get(0).h);
        assertEquals(0xff000000, shown.get(1).e);
        assertEquals(0xffffffff, shown.get(1).h);
    }

    @Test
    public void showsTheDanmakuAsAsked() {
        // A null stream is accepted and yields a parser that loads no entries, so the view ends up
        // holding only what showDanmaku adds.
        a_2 parser = manager.getBaseDanmakuParser(null);
        view.prepare(parser, context);
        manager.setSendDanmaku(new DanmakuInfo("show_1", "one\ntwo", "00:00:01", 24, "bottom", 0xffff0000, "1", "1", "1"));
        // Shows the DanmakuInfo set by setSendDanmaku, not anything fetched.
        manager.showDanmaku(view, parser, context);

        d_2 shown = view.getDanmakus().get(0);
        assertEquals(4, shown.getType());
        assertArrayEquals(new String[] {"one", "two"}, shown.c);
        assertEquals(0xffff0000, shown.e);
        assertEquals(0xff000000, shown.h);
        assertEquals(0xff00ff00, shown.i);
        assertEquals(24 * (density - 0.6f), shown.j, 0.001f);
        // The new entry is timed 200 ms after the view's current time, not at the "00:00:01" of
        // its DanmakuInfo.
        assertEquals(view.getCurrentTime() + 200, shown.getTime());
    }

    @Test
    public void showFallsBackToRollAndSize18AndKeepsEscapedLineBreaks() {
        a_2 parser = manager.getBaseDanmakuParser(null);
        // As Java text this is a, backslash, n, b, backslash, backslash, n, c; mode "left" and
        // size 20 are both outside what the earlier tests used.
        manager.setSendDanmaku(new DanmakuInfo("show_2", "a\\nb\\\\nc", "00:00:01", 20, "left", 0xff000000, "1", "1", "1"));
        manager.showDanmaku(view, parser, context);

        d_2 shown = view.getDanmakus().get(0);
        // The unrecognised mode falls back to type 1, the roll of this test's name.
        assertEquals(1, shown.getType());
        // A single backslash-n splits the lines, while a doubled backslash before n leaves one
        // literal backslash-n: "a" and "b\nc" with a real backslash.
        assertArrayEquals(new String[] {"a", "b\\nc"}, shown.c);
        // Size 20 falls back to 18, so the expected size is 18 * (density - 0.6).
        assertEquals(18 * (density - 0.6f), shown.j, 0.001f);
        // With a black colour, h is expected to be white, as in the parser test.
        assertEquals(0xffffffff, shown.h);
    }

    @Test
    public void sendsTheDanmakuAndKeepsItsTimestamp() throws Exception {
        manager.setSendDanmaku(new DanmakuInfo("send_1", "hello", "00:00:07", 24, "top", 0xff0000ff, "1", "1", "1"));
        manager.sendDanmakuToServer();

        // Waits until DanmakuTempMyself holds the sent danmaku and its timestamp is no longer "1",
        // that is, until the server's timestamp has been written into it.
        await(() -> !DanmakuTempMyself.getTempDanmaku().isEmpty()
                && !DanmakuTempMyself.getLastDanmaku().getTimestamp().equals("1"));
        assertEquals("[success]", told.events.toString());
        // DanmakuStore.list returns JSON text; index 0 is the only entry for this vid.
        JSONObject stored = new JSONArray(DanmakuStore.list("send_1", 0)).getJSONObject(0);
        assertEquals("hello", stored.getString("msg"));
        assertEquals("00:00:07", stored.getString("time"));
        assertEquals("top", stored.getString("fontMode"));
        // The int colour 0xff0000ff is stored as "0x0000FF": the alpha byte is dropped and six
        // upper-case hex digits remain.
        assertEquals("0x0000FF", stored.getString("fontColor"));
        // The timestamp kept locally must equal the one the server stored.
        assertEquals(stored.getString("timestamp"), DanmakuTempMyself.getLastDanmaku().getTimestamp());
    }

    @Test
    public void sendRefusesWithoutARequest() throws Exception {
        // With nothing set, the send fails at once with DANMAKUINFO_IS_NULL.
        manager.sendDanmakuToServer();
        // "0:7" is not in the hh:mm:ss form used elsewhere, so this send is refused with
        // VID_OR_MSG_OR_TIME_ERROR and nothing is stored.
        manager.setSendDanmaku(new DanmakuInfo("send_2", "hello", "0:7", 24, "top", 0xff0000ff, "1", "1", "1"));
        manager.sendDanmakuToServer();

        assertEquals("[" + DanmakuException.DANMAKUINFO_IS_NULL + ", " + DanmakuException.VID_OR_MSG_OR_TIME_ERROR + "]",
                told.events.toString());
        assertEquals("[]", DanmakuStore.list("send_2", 0));
    }

    @Test
    public void pollShowsOthersDanmakuAtThePlayersSecondButNotYourOwnUntilReleased() throws Exception {
        PolyvSDKClient.getInstance().setConfig("1a2b3c4d5e", "secret", "read", "write");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IjkVideoView player = new IjkVideoView(activity);
        activity.setContentView(player);
        player.setVid("1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d_1");
        // The player works on its own threads, so each round advances the looper clock 50 ms and
        // then sleeps 10 ms of real time, for up to 300 rounds.
        for (int i = 0; i < 300 && !player.isPlaying(); i++) {
            play(50);
            Thread.sleep(10);
        }
        assertTrue(player.isPlaying());
        play(2000);
        // Whole seconds of the player's position; e.g. 2350 ms gives 2, so now is "00:00:02" and
        // next is "00:00:03".
        int second = player.getCurrentPosition() / 1000;
        String now = String.format("00:00:%02d", second);
        String next = String.format("00:00:%02d", second + 1);
        // This own danmaku is sent and, once confirmed, sits in DanmakuTempMyself.
        manager.setSendDanmaku(new DanmakuInfo("poll_1", "mine", now, 18, "roll", 0xffffffff, "1", "1", "1"));
        manager.sendDanmakuToServer();
        await(() -> !DanmakuTempMyself.getTempDanmaku().isEmpty()
                && !DanmakuTempMyself.getLastDanmaku().getTimestamp().equals("1"));
        // Four entries from others: one at the current second, two at the next, and one at second
        // zero, already behind the player.
        others("poll_1", "theirs", now, "18", "top", "0xFFFFFF");
        others("poll_1", "later 1", next, "18", "roll", "0xFFFFFF");
        others("poll_1", "later 2", next, "18", "roll", "0xFFFFFF");
        others("poll_1", "missed", "00:00:00", "18", "roll", "0xFFFFFF");
        a_2 parser = manager.getBaseDanmakuParser(null);
        view.prepare(parser, context);
        // Set but not sent yet; it is sent only after release.
        manager.setSendDanmaku(new DanmakuInfo("poll_1", "mine too", now, 18, "roll", 0xffffffff, "1", "1", "1"));

        // Starts the poll with 200 as its interval argument and the player whose position it
        // follows.
        manager.getNewDanmakuAndShow("poll_1", 200, view, parser, context, player);
        await(() -> !view.getDanmakus().isEmpty());
        // The first entry shown is the top-mode "theirs" at the current second.
        assertEquals(5, view.getDanmakus().get(0).getType());
        play(1000);
        // Stops the poll; entries stored after this must not appear.
        manager.release();
        // What was set to send is still yours after others' danmaku were shown.
        manager.sendDanmakuToServer();
        // Two "success" events: the earlier send of "mine" and this one of "mine too".
        await(() -> Collections.frequency(told.events, "success") == 2);
        // The newest stored entry is listed first.
        assertEquals("mine too", new JSONArray(DanmakuStore.list("poll_1", 0)).getJSONObject(0).getString("msg"));
        others("poll_1", "after release", next, "18", "roll", "0xFFFFFF");
        // Half a second of real time plus a second of looper clock would let a running poll pick
        // up "after release", so its absence below shows the poll stopped.
        Thread.sleep(600);
        play(1000);

        List<String> texts = new ArrayList<>();
        for (d_2 shown : view.getDanmakus()) {
            texts.add(text(shown));
        }
        // Neither own danmaku nor "after release" appears, and "missed" at second zero is still
        // shown: after the top entry, before the two next-second entries, which come newest first.
        assertEquals("[theirs, missed, later 2, later 1]", texts.toString());
    }

    @Test
    public void liveShowsWhatArrivesAfterTheFirstFetchUntilReleased() throws Exception {
        // Stored before the live poll starts, so the first fetch must not show it.
        others("live_1", "before", "00:00:01", "18", "roll", "0xFFFFFF");
        DanmakuLiveManager live = new DanmakuLiveManager();
        // Listener calls arrive on the polling thread, hence a copy-on-write list.
        List<Object> heard = new CopyOnWriteArrayList<>();
        live.setNewDanmakuListener(new DanmakuLiveManager.NewDanmakuListener() {
            @Override
            public void success(List<DanmakuInfo> danmakuList) {
                heard.add("new " + danmakuList.size());
            }

            @Override
            public void fail(int danmakuErrorCode) {
                heard.add(danmakuErrorCode);
            }
        });
        a_2 parser = manager.getBaseDanmakuParser(null);
        // Runs on its own thread because it keeps polling until release; 10 is its interval
        // argument.
        Thread polling = new Thread(() -> live.getNewDanmakuAndShow("live_1", 10, view, parser, context));
        polling.start();

        // The first fetch reports VIDEO_NOT_NEW_DANMAKU because "before" predates it; only then is
        // the next entry planted.
        await(() -> heard.contains(DanmakuException.VIDEO_NOT_NEW_DANMAKU));
        others("live_1", "arrived", "00:00:02", "16", "top", "0x00FF00");
        await(() -> !view.getDanmakus().isEmpty());
        live.release();
        // Waits up to ten seconds for the polling loop to end after release.
        polling.join(10000);

        assertFalse(polling.isAlive());
        assertTrue(heard.contains("new 1"));
        // Only "arrived" is shown; "before" never is.
        assertEquals(1, view.getDanmakus().size());
        d_2 shown = view.getDanmakus().get(0);
        assertEquals("arrived", text(shown));
        assertEquals(5, shown.getType());
        // The live path is expected to give 0xff00 for "0x00FF00", with no alpha byte, where the
        // fetch path gave 0xff00ff00.
        assertEquals(0xff00, shown.e);
        assertEquals(16 * (density - 0.6f), shown.j, 0.001f);
    }
}
