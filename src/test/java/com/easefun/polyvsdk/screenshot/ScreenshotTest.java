/*
 * Exercises both screenshot classes against the local server that StandInServer starts.
 * PolyvScreenShot takes a vid and its arguments directly, while PolyvScreenshot reads the vid and
 * position from a playing IjkVideoView. Each class's listener is adapted to a CompletableFuture so
 * a test can wait up to 20 seconds for the result. Player-based tests first drive the player with
 * waitFor and playing, which advance the Robolectric main looper clock and sleep briefly in real
 * time, then pause so the position stays put for the shot. Saved images are checked by folder,
 * file-name pattern, width and the colour of one pixel against the frame the server returns for
 * that second.
 */
package com.easefun.polyvsdk.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.sub.screenshot.PolyvScreenShot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.GoApiService;
import server.StandInServer;

/**
 * Both screenshot classes against the stand-in screenshot services; the old one on the player
 * view, which gets its play token as the player's own tests do (without Conscrypt).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScreenshotTest {
    /**
     * Vid of the sample HLS video; also part of every saved file name.
     */
    private static final String HLS_VID = "1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d_1";

    /** Completes with the path the new class hands its listener. */
    static class Shot extends CompletableFuture<String> implements PolyvScreenShot.ScreenshotListener {
        @Override
        public void success(String path) {
            complete(path);
        }

        @Override
        public void fail(Throwable t) {
            completeExceptionally(t);
        }

        String failure() throws Exception {
            try {
                // A success is turned into a message too, so an assertEquals against an expected
                // failure text shows the path it got instead.
                return "succeeded with " + get(20, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                // Unwraps the Throwable the listener passed to fail.
                return e.getCause().getMessage();
            }
        }
    }

    /** Completes with what the old class hands its listener: a path, or its error code. */
    static class OldShot extends CompletableFuture<Object> implements PolyvScreenshot.ScreenshotListener {
        @Override
        public void success(String filePath) {
            complete(filePath);
        }

        @Override
        public void fail(int errorCode) {
            // An error code completes the future normally as an Integer, so callers tell the
            // outcomes apart by type: a String path or an Integer code.
            complete(errorCode);
        }
    }

    static Object screenshot(IjkVideoView view) throws Exception {
        OldShot shot = new OldShot();
        PolyvScreenshot screenshot = new PolyvScreenshot();
        screenshot.setScreenshotListener(shot);
        // The result arrives on the listener and is waited on for up to 20 seconds.
        screenshot.screenshot(view, view.getContext(), false);
        return shot.get(20, TimeUnit.SECONDS);
    }

    /** Lets the main looper run, 50 ms of its clock at a time, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, that is 15 seconds of looper clock and about 3 seconds of real sleep,
        // which lets the player's background work progress between looper steps.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The player view playing the sample HLS video, paused once it has played the given time. */
    static IjkVideoView playing(long millis) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IjkVideoView view = new IjkVideoView(activity);
        activity.setContentView(view);
        view.setVid(HLS_VID);
        waitFor(view::isPlaying);
        // Plays the requested stretch on the looper clock; the pause then fixes the position the
        // old class reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.pause();
        return view;
    }

    /** The colour of a saved frame is the one the stand-in gives the frame of that second. */
    static void assertFrameOfSecond(long second, Bitmap saved) throws Exception {
        // Reference bytes for the given second, with "2" and the second passed as strings.
        byte[] frame = GoApiService.frame(HLS_VID, "2", String.valueOf(second));
        // Compares a single pixel at (5, 5) of the decoded reference and of the saved image.
        assertEquals(BitmapFactory.decodeByteArray(frame, 0, frame.length).getPixel(5, 5), saved.getPixel(5, 5));
    }

    @Before
    public void startStandIns() throws Exception {
        // Started before each test; oldClassFailsWithItsCodes stops and restarts it.
        StandInServer.start();
    }

    static Bitmap image(String path) {
        // Checks the file exists first, so a missing file fails with its path as the message
        // rather than with a null bitmap later.
        assertTrue(path, new File(path).isFile());
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void newClassSavesTheFrameInItsSnapshotFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Shot shot = new Shot();
        // 2 is the bitrate argument, which the bad-argument test shows must be above zero.
        new PolyvScreenShot(context).snapshot(HLS_VID, 2, 30, shot);

        String path = shot.get(20, TimeUnit.SECONDS);
        // Saved under the app's external files directory, in "polyvsnapshot".
        assertEquals(new File(context.getExternalFilesDir(null), "polyvsnapshot"), new File(path).getParentFile());
        // The file name is the vid, an underscore, a date as four, two and two digits, an
        // underscore, a colon-separated time, then .jpg.
        assertTrue(path, new File(path).getName().matches(HLS_VID + "_\\d{4}-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d\\.jpg"));
        assertEquals(640, image(path).getWidth());
    }

    @Test
    public void newClassFailsOnABadArgumentAndOnAFailedRequest() throws Exception {
        PolyvScreenShot screenShot = new PolyvScreenShot(RuntimeEnvironment.getApplication());
        Shot badArgument = new Shot();
        // A bitrate of 0 is rejected at once: snapshot returns null and the listener gets the
        // check's message.
        assertNull(screenShot.snapshot(HLS_VID, 0, 30, badArgument));
        assertEquals("bitrate must be greater than zero", badArgument.failure());

        Shot refused = new Shot();
        // With bitrate 4 the request goes out and the server answers 400, which is reported by
        // message.
        screenShot.snapshot(HLS_VID, 4, 30, refused);
        assertEquals("response code is 400", refused.failure());
    }

    @Test
    public void oldClassSavesTheFrameAtThePlayersPositionBesideTheDownloadFolder() throws Exception {
        IjkVideoView view = playing(12000);
        // Rounded to the nearest second, e.g. 12480 ms gives 12, the second whose frame the saved
        // image must match.
        long second = Math.round(view.getCurrentPosition() / 1000.0);
        String path = (String) screenshot(view);

        // The folder sits beside the SDK's download directory, not inside it.
        File folder = new File(PolyvSDKClient.getInstance().getDownloadDir().getParentFile(), "acmescreenshot");
        assertEquals(folder, new File(path).getParentFile());
        // The name is "acme_", the vid, fourteen digits and .jpg.
        assertTrue(path, new File(path).getName().matches("acme_" + HLS_VID + "_\\d{14}\\.jpg"));
        Bitmap saved = image(path);
        assertEquals(640, saved.getWidth());
        assertFrameOfSecond(second, saved);
    }

    @Test
    public void oldClassScalesTheSecondAt15x() throws Exception {
        IjkVideoView view = playing(6000);
        view.start();
        view.changeHlsSpeedType(Video.HlsSpeedType.SPEED_1_5X);
        // Holds once the player is playing again at the new speed and reports a duration of 20000
        // ms.
        waitFor(() -> view.isPlaying() && view.getDuration() == 20000);
        view.pause();
        // The rounded position scaled by 1.5 and truncated; e.g. 3000 ms gives 3 * 1.5 = 4.5, so
        // second 4.
        long second = (long) (Math.round(view.getCurrentPosition() / 1000.0) * 1.5);
        assertFrameOfSecond(second, image((String) screenshot(view)));
    }

    @Test
    public void oldClassFailsWithItsCodes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A view with no vid set yields GETVIDEO_FAIL.
        assertEquals(ScreenshotException.GETVIDEO_FAIL, screenshot(new IjkVideoView(activity)));

        IjkVideoView view = playing(1000);
        // With the server down, a playing view's screenshot fails with NETWORK_EXCEPTION.
        StandInServer.stop();
        try {
            assertEquals(ScreenshotException.NETWORK_EXCEPTION, screenshot(view));
        } finally {
            // Restarted even when the assertion fails, so the stopped server does not leak into
            // later tests.
            StandInServer.start();
        }
    }
}
