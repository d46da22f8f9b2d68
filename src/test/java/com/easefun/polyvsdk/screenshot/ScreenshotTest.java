package com.easefun.polyvsdk.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.easefun.polyvsdk.sub.screenshot.PolyvScreenShot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/** Both screenshot classes against the stand-in screenshot services. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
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
                return "succeeded with " + get(20, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                return e.getCause().getMessage();
            }
        }
    }

    @Before
    public void startStandIns() throws Exception {
        StandInServer.start();
    }

    static Bitmap image(String path) {
        assertTrue(path, new File(path).isFile());
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void newClassSavesTheFrameInItsSnapshotFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Shot shot = new Shot();
        new PolyvScreenShot(context).snapshot(HLS_VID, 2, 30, shot);

        String path = shot.get(20, TimeUnit.SECONDS);
        assertEquals(new File(context.getExternalFilesDir(null), "polyvsnapshot"), new File(path).getParentFile());
        assertTrue(path, new File(path).getName().matches(HLS_VID + "_\\d{4}-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d\\.jpg"));
        assertEquals(640, image(path).getWidth());
    }

    @Test
    public void newClassFailsOnABadArgumentAndOnAFailedRequest() throws Exception {
        PolyvScreenShot screenShot = new PolyvScreenShot(RuntimeEnvironment.getApplication());
        Shot badArgument = new Shot();
        assertNull(screenShot.snapshot(HLS_VID, 0, 30, badArgument));
        assertEquals("bitrate must be greater than zero", badArgument.failure());

        Shot refused = new Shot();
        screenShot.snapshot(HLS_VID, 4, 30, refused);
        assertEquals("response code is 400", refused.failure());
    }
}
