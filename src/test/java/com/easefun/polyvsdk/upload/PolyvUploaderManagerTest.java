/*
 * Uploads files through PolyvUploaderManager and PolyvUploader to the UploadService of
 * StandInServer, then checks the listener callbacks against what the service says it received.
 * Each test writes a random file into a temporary folder and gets its uploader through the
 * manager. The test follows progress, success and failure through a Recorder, and a PausesOnce
 * pauses the upload from inside its first progress callback. Latches carry the result from the
 * upload callbacks to the test thread, and the test fails if they are not reached within 20 s.
 * Every vid the manager is given is noted, so @After can remove that uploader and the next test
 * does not inherit it.
 */
package com.easefun.polyvsdk.upload;

import static com.easefun.polyvsdk.upload.PolyvUploader.CHUNK_SIZE;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import server.StandInServer;
import server.UploadService;

@RunWith(RobolectricTestRunner.class)
public class PolyvUploaderManagerTest {

    /**
     * Holds each source file and any info file given as an absolute path under it; JUnit deletes
     * the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Vids this test put in the manager, either through uploader() or added by hand; an uploader
     * built with its constructor is not listed.
     */
    private final List<String> vids = new ArrayList<>();

    /**
     * Runs once for the class, before any test, so every test reaches the same service.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        StandInServer.start();
    }

    @After
    public void removeUploaders() {
        // Runs even when a test fails, so a held uploader for a vid never carries its state into a
        // later test.
        for (String vid : vids) {
            PolyvUploaderManager.removePolyvUpload(vid);
        }
    }

    /** An uploader for a new file of a little under the given number of chunks. */
    private PolyvUploader uploader(String vid, int chunks) throws IOException {
        // Makes the file 100 bytes short of a whole number of chunks, so the last progress report
        // is the file size and not a chunk multiple. For example, 3 chunks gives 3 * CHUNK_SIZE -
        // 100 bytes, with a final chunk of CHUNK_SIZE - 100.
        byte[] data = new byte[chunks * CHUNK_SIZE - 100];
        // Seeding with the vid's hash gives the same bytes for a vid on every run.
        new Random(vid.hashCode()).nextBytes(data);
        File file = tmp.newFile(vid);
        Files.write(file.toPath(), data);
        // Noted before the manager is asked, so cleanup still covers this vid if getPolyvUploader
        // throws.
        vids.add(vid);
        return PolyvUploaderManager.getPolyvUploader(vid, file.getPath(), tmp.getRoot() + "/" + vid + ".info");
    }

    /**
     * Reads back the file that uploader() wrote under the vid's name, to compare with the bytes
     * the service assembled.
     */
    private byte[] source(String vid) throws IOException {
        return Files.readAllBytes(new File(tmp.getRoot(), vid).toPath());
    }

    /**
     * CopyOnWriteArrayList and the volatile fields are used because the callbacks may run on
     * another thread while the test reads them. The done latch is counted down by both success and
     * failure, so an await returns on either outcome.
     */
    private static class Recorder implements PolyvUploader.UploadListener {
        final List<Long> progress = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean succeeded;
        volatile Exception failure;

        @Override
        public void onProgress(long uploaded, long total) {
            progress.add(uploaded);
        }

        @Override
        public void onSuccess() {
            succeeded = true;
            done.countDown();
        }

        @Override
        public void onFailure(Exception e) {
            failure = e;
            done.countDown();
        }
    }

    /** Pauses its uploader after the first chunk that it is told of. */
    private static class PausesOnce extends Recorder {
        /**
         * The count is 1 until the first progress report, so only that report pauses the upload;
         * later reports are just recorded.
         */
        final CountDownLatch paused = new CountDownLatch(1);
        PolyvUploader uploader;

        @Override
        public void onProgress(long uploaded, long total) {
            super.onProgress(uploaded, total);
            if (paused.getCount() > 0) {
                // pause() is called before the latch is counted down, so a test that wakes on
                // paused already sees the uploader stopped.
                uploader.pause();
                paused.countDown();
            }
        }
    }

    /**
     * The uploader field must be set before start(), or the first onProgress has nothing to pause;
     * this replaces any listener set earlier.
     */
    private static PausesOnce pauseOnce(PolyvUploader uploader) {
        PausesOnce listener = new PausesOnce();
        listener.uploader = uploader;
        uploader.setUploadListener(listener);
        return listener;
    }

    /** Starts the uploader and waits for its success or failure. */
    private static Recorder run(PolyvUploader uploader) throws InterruptedException {
        // The listener is set before start(), so no callback is missed; if neither callback
        // arrives in 20 s, the assertTrue fails the test.
        Recorder listener = new Recorder();
        uploader.setUploadListener(listener);
        uploader.start();
        assertTrue(listener.done.await(20, SECONDS));
        return listener;
    }

    @Test
    public void startUploadsTheWholeFileWithProgressAndSuccess() throws Exception {
        PolyvUploader uploader = uploader("up-whole", 3);
        Recorder listener = run(uploader);
        assertTrue(listener.succeeded);
        long size = source("up-whole").length;
        // With 3 chunks there is one report per chunk: CHUNK_SIZE, 2 * CHUNK_SIZE, then size = 3 *
        // CHUNK_SIZE - 100.
        assertEquals(Arrays.asList((long) CHUNK_SIZE, 2L * CHUNK_SIZE, size), listener.progress);
        assertArrayEquals(source("up-whole"), UploadService.finished("up-whole"));
        assertFalse(uploader.isUploading());
    }

    @Test
    public void pauseThenStartResumesWithoutSendingTheFirstPartAgain() throws Exception {
        PolyvUploader uploader = uploader("up-resume", 3);
        PausesOnce listener = pauseOnce(uploader);
        uploader.start();
        assertTrue(listener.paused.await(20, SECONDS));
        assertFalse(uploader.isUploading());
        // The pause came after the first chunk, so the service holds exactly CHUNK_SIZE bytes.
        // After the resume, bytesSent equals the file length, so no byte was sent twice.
        assertEquals(CHUNK_SIZE, UploadService.bytesSent("up-resume"));

        uploader.start();
        assertTrue(listener.done.await(20, SECONDS));
        assertTrue(listener.succeeded);
        assertArrayEquals(source("up-resume"), UploadService.finished("up-resume"));
        assertEquals(source("up-resume").length, UploadService.bytesSent("up-resume"));
    }

    @Test
    public void aNewUploaderGoesOnFromTheInfoFileUntilItIsDeleted() throws Exception {
        PolyvUploader first = uploader("up-restart", 3);
        PausesOnce firstListener = pauseOnce(first);
        first.start();
        assertTrue(firstListener.paused.await(20, SECONDS));

        // Removing the vid makes the manager build a new uploader, which reads the same info file.
        // That file records where the first uploader stopped.
        PolyvUploaderManager.removePolyvUpload("up-restart");
        PolyvUploader second = PolyvUploaderManager.getPolyvUploader("up-restart",
                tmp.getRoot() + "/up-restart", tmp.getRoot() + "/up-restart.info");
        assertNotSame(first, second);
        PausesOnce listener = pauseOnce(second);
        second.start();
        assertTrue(listener.paused.await(20, SECONDS));
        // With the info file gone, the next start() has no saved offset.
        second.deleteInfoFile(RuntimeEnvironment.getApplication());
        second.start();

        assertTrue(listener.done.await(20, SECONDS));
        long size = source("up-restart").length;
        // Trace: 2 * CHUNK_SIZE comes from the second uploader's first chunk, taken on from the
        // info file's CHUNK_SIZE. The pause follows it. After deleteInfoFile the upload starts
        // from 0 and reports CHUNK_SIZE, 2 * CHUNK_SIZE and then size.
        assertEquals(Arrays.asList(2L * CHUNK_SIZE, (long) CHUNK_SIZE, 2L * CHUNK_SIZE, size), listener.progress);
        assertArrayEquals(source("up-restart"), UploadService.finished("up-restart"));
    }

    @Test
    public void aResumeStartsWhereTheServiceSaysWhenItHoldsLessThanTheInfoFile() throws Exception {
        PolyvUploader uploader = uploader("up-lost", 3);
        PausesOnce paused = pauseOnce(uploader);
        uploader.start();
        assertTrue(paused.paused.await(20, SECONDS));
        // Another file under the same vid makes the service drop what it held of the first.
        File other = tmp.newFile("other");
        Files.write(other.toPath(), new byte[10]);
        // This uploader is built directly, so the manager does not hold it and it is not in vids;
        // its upload must finish before the paused one resumes.
        assertTrue(run(new PolyvUploader("up-lost", other.getPath(), other + ".info")).succeeded);

        Recorder listener = run(uploader);
        assertTrue(listener.succeeded);
        // The first report is CHUNK_SIZE rather than 2 * CHUNK_SIZE: the upload went on from the
        // offset the service held (0), not from the CHUNK_SIZE in the info file.
        assertEquals(CHUNK_SIZE, listener.progress.get(0).longValue());
        assertArrayEquals(source("up-lost"), UploadService.finished("up-lost"));
    }

    @Test
    public void aMissingFileReportsFailure() throws Exception {
        // Added by hand because this test does not go through uploader().
        vids.add("up-missing");
        PolyvUploader uploader = PolyvUploaderManager.getPolyvUploader("up-missing",
                tmp.getRoot() + "/none.mp4", tmp.getRoot() + "/none.info");
        Recorder listener = run(uploader);
        // A missing source file is reported through onFailure and not thrown from start(), and the
        // uploader is left not uploading.
        assertTrue(listener.failure instanceof FileNotFoundException);
        assertFalse(uploader.isUploading());
    }

    @Test
    public void startUnfinishedStopAllStartAllAndRemoveActOnTheHeldUploaders() throws Exception {
        // The gate blocks every progress callback, so the uploaders stay in the middle of an
        // upload while startUnfinished and stopAll are checked. allDone needs three successes.
        // Because onSuccess does not call super, the inherited done latch is never used here.
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch allDone = new CountDownLatch(3);
        PolyvUploader.UploadListener listener = new Recorder() {
            @Override
            public void onProgress(long uploaded, long total) {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onSuccess() {
                allDone.countDown();
            }
        };
        PolyvUploader a = uploader("up-a", 2), b = uploader("up-b", 2), c = uploader("up-c", 2);
        // b is given a relative info path; the bytesSent check further down shows that
        // startAll(context) still finds it.
        b.setInfoFilePath("up-b.info");
        for (PolyvUploader uploader : Arrays.asList(a, b, c)) {
            uploader.setUploadListener(listener);
        }
        // Taken after the three uploaders are added; @After of earlier tests has removed theirs.
        int held = PolyvUploaderManager.getSize();

        // As the asserts show, the listed vid is the one left alone: a stays idle while b and c
        // start.
        PolyvUploaderManager.startUnfinished(Collections.singletonList("up-a"));
        assertFalse(a.isUploading());
        assertTrue(b.isUploading() && c.isUploading());
        // stopAll runs while the progress callbacks of b and c are still blocked on the gate.
        PolyvUploaderManager.stopAll();
        assertFalse(a.isUploading() || b.isUploading() || c.isUploading());

        // The gate is opened before startAll, so the blocked callbacks return and each upload can
        // run to success.
        gate.countDown();
        PolyvUploaderManager.startAll(RuntimeEnvironment.getApplication());
        assertTrue(allDone.await(20, SECONDS));
        for (String vid : Arrays.asList("up-a", "up-b", "up-c")) {
            assertArrayEquals(source(vid), UploadService.finished(vid));
        }
        // b's relative info file, found again by startAll(context): each byte went once.
        assertEquals(source("up-b").length, UploadService.bytesSent("up-b"));
        // b's relative info file is not in the temporary folder, so the test deletes it itself.
        b.deleteInfoFile(RuntimeEnvironment.getApplication());

        // removePolyvUpload returns the uploader it dropped, and the held count falls by one. A
        // later get for the same vid then builds a new uploader; empty paths are enough because it
        // is never started, and @After removes it because "up-a" is in vids.
        assertSame(a, PolyvUploaderManager.removePolyvUpload("up-a"));
        assertEquals(held - 1, PolyvUploaderManager.getSize());
        assertNotSame(a, PolyvUploaderManager.getPolyvUploader("up-a", "", ""));
    }
}
