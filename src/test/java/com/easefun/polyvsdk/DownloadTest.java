/*
 * Runs the SDK's download path under Robolectric against the HTTP services that StandInServer
 * starts. Most tests get downloaders from PolyvDownloaderManager, attach an Events recorder to
 * their listeners, start them and poll with await, which idles the main looper so that posted
 * callbacks are delivered. The singleton client and the manager's queue are shared by every test:
 * setUp resets the download dir and sets a queue of one, and tearDown stops everything and clears
 * each key recorded in keys. The lower-level tests call VideoDownloader, ZipDownloader and
 * M3u8Downloader directly on the calling thread with a recorder callback, some against a local
 * HttpServer built by contentHost.
 */
package com.easefun.polyvsdk;

import static com.easefun.polyvsdk.Video.HlsSpeedType.SPEED_1X;
import static com.easefun.polyvsdk.Video.HlsSpeedType.SPEED_1_5X;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.easefun.polyvsdk.download.M3u8Downloader;
import com.easefun.polyvsdk.download.Multimedia;
import com.easefun.polyvsdk.download.PolyvDownloadCallback;
import com.easefun.polyvsdk.download.VideoDownloader;
import com.easefun.polyvsdk.download.ZipDownloader;
import com.easefun.polyvsdk.download.constant.PolyvDeleteVideoResult;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStopListener;
import com.easefun.polyvsdk.download.util.PolyvDownloaderUtils;
import com.easefun.polyvsdk.server.AndroidService;
import com.easefun.polyvsdk.video.PolyvVideoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.StandInServer;
import server.VideoContentService;

/** Downloads, the download queue, and stopping, deleting and listing downloads through the SDK's public download calls, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * download() uses the first ten characters of a vid as the account's user id, and the part
     * before '_' is the stem of the cover and subtitle files.
     */
    private static final String HLS_VID = "1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d_1";
    private static final String ZIP_VID = "2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e_2";
    private static final String MP4_VID = "3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f_3";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The client is a singleton, so its config carries from one test to the next; setUp does not
     * reset the config, and each test that needs an account sets its own.
     */
    private final PolyvSDKClient client = PolyvSDKClient.getInstance();
    /**
     * downloaders and keys grow together: entry i of each belongs to the Events named "d" + (i +
     * 1), and tearDown clears the manager's entry for every key.
     */
    private final List<PolyvDownloader> downloaders = new ArrayList<>();
    private final List<Object[]> keys = new ArrayList<>();
    /**
     * Listeners append to successes while await lambdas read it, so it is a synchronized list.
     */
    private final List<String> successes = Collections.synchronizedList(new ArrayList<String>());
    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        client.initSetting(app);
        dir = tmp.newFolder("dl");
        client.setDownloadDir(dir);
        // A queue of one lets only one downloader run at a time; the queue test and the
        // failing-definition test depend on this.
        PolyvDownloaderManager.setDownloadQueueCount(1);
    }

    /** Drops this test's downloaders, so that the next test's queue starts empty. */
    @After
    public void tearDown() throws Exception {
        // Stopping comes before clearing so that no downloader is still running when its entry is
        // removed.
        PolyvDownloaderManager.stopAll();
        for (Object[] key : keys) {
            PolyvDownloaderManager.clearPolyvDownload((String) key[0], (Integer) key[1], (Video.HlsSpeedType) key[2]);
        }
        // The pause and the looper idle deliver callbacks that were already posted, so they land
        // in this test's Events rather than in the next test.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsMp4HlsAndZipWithCoverSubtitlesAndQuestions() throws Exception {
        Events mp4 = download(MP4_VID, 1, SPEED_1X);
        // validateMP4Video returns the finished file, here 40960 bytes long; the question row of
        // type 0 shows that the video's questions were saved during the download.
        assertEquals(40960, PolyvVideoUtil.validateMP4Video(MP4_VID, 1).length());
        assertEquals(1, DatabaseUtils.queryNumEntries(client.getQuestionDBService().getReadableDatabase(), "question",
                "vid = ? AND type = 0", new String[]{MP4_VID}));
        Events hls = download(HLS_VID, 1, SPEED_1X);
        // validateM3U8Video gives 1 for a complete download and 2 once it is deleted, which the
        // end of this test checks.
        assertEquals(1, PolyvVideoUtil.validateM3U8Video(HLS_VID, 1));
        // Only the first term of each total changes, 3 for the 1x playlist, 2 for the 1.5x one and
        // 100 for the zip package; the 4 and the 2 are the same for all three videos.
        assertEquals(3 + 4 + 2, hls.total);
        Events hls15x = download(HLS_VID, 1, SPEED_1_5X);
        assertEquals(1, PolyvVideoUtil.validateM3U8Video(HLS_VID, 1, SPEED_1_5X));
        assertEquals(2 + 4 + 2, hls15x.total);
        Events zip = download(ZIP_VID, 1, SPEED_1X);
        assertEquals(1, PolyvVideoUtil.validateM3U8Video(ZIP_VID, 1));
        assertEquals(100 + 4 + 2, zip.total);
        // After unpacking, the zip package is not left in the video folder.
        assertFalse(new File(dir, "2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e_1/2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e_1.zip").exists());

        // Each download must open with start, end with exactly one success, report progress up to
        // its total, and call no listener off the main looper.
        for (Events e : Arrays.asList(mp4, hls, hls15x, zip)) {
            assertEquals(e.log.toString(), "start", e.log.get(0));
            assertEquals(e.log.toString(), "success", e.log.get(e.log.size() - 1));
            assertEquals(e.log.toString(), 1, Collections.frequency(e.log, "success"));
            assertEquals(e.total, e.done);
            assertFalse(e.offMain);
        }
        // speed is the sum of every onSpeed report, so a positive value means at least one
        // positive report arrived during the mp4 download.
        assertTrue(mp4.speed > 0);
        for (String vid : new String[]{MP4_VID, HLS_VID, ZIP_VID}) {
            // The cover png and subtitle srt are named after the vid without its '_' suffix, for
            // example "3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f" for MP4_VID.
            String name = vid.substring(0, vid.indexOf('_'));
            File extra = client.getVideoDownloadExtraResourceDir(vid);
            assertTrue(new File(extra, name + ".png").length() > 0);
            assertTrue(new File(extra, name + ".srt").length() > 0);
        }

        // A 1.5x copy is deleted where it is kept, and the 1x copy stays.
        assertTrue(downloaders.get(2).deleteVideo());
        // Deletion does not finish inside deleteVideo, so the test polls until the 1.5x copy
        // reports as gone.
        await(() -> PolyvVideoUtil.validateM3U8Video(HLS_VID, 1, SPEED_1_5X) == 2);
        assertEquals(1, PolyvVideoUtil.validateM3U8Video(HLS_VID, 1));
    }

    @Test
    public void anotherAccountsVideoAndAnUnknownVideoFail() throws Exception {
        // The user id matches the prefix of HLS_VID, so ZIP_VID belongs to another account
        // (NOT_PERMISSION), and the made-up vid with this prefix has no video info
        // (GET_VIDEO_INFO_ERROR).
        client.setConfig("1a2b3c4d5e", "secret", "read", "write");
        Events other = start(ZIP_VID, 1, SPEED_1X);
        Events unknown = start("1a2b3c4d5e0000000000000000000000_1", 1, SPEED_1X);
        await(() -> other.fail != null && unknown.fail != null);
        assertEquals(PolyvDownloaderErrorReason.ErrorType.NOT_PERMISSION, other.fail.getType());
        assertEquals(PolyvDownloaderErrorReason.ErrorType.GET_VIDEO_INFO_ERROR, unknown.fail.getType());
        assertFalse(other.offMain || unknown.offMain);
    }

    @Test
    public void aDefinitionTheVideoLacksFailsAndTheQueueMovesOn() throws Exception {
        // Definition 0 is not available for MP4_VID and fails with RUNTIME_EXCEPTION; with a queue
        // of one, next runs only after that failure frees the slot, and it must still succeed.
        client.setConfig("3c4d5e6f7a", "secret", "read", "write");
        Events lacking = start(MP4_VID, 0, SPEED_1X);
        Events next = start(MP4_VID, 1, SPEED_1X);
        await(() -> next.log.contains("success") || next.fail != null);
        assertEquals(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, lacking.fail.getType());
        assertNull(next.fail);
    }

    /** A player that opens the local server's 1x playlist gets each segment it names from the download. */
    @Test
    public void theLocalServerServesThe1xPlaylistAndItsSegments() throws Exception {
        download(HLS_VID, 1, SPEED_1X);
        // handleIntent runs the service's work synchronously with isOpen set, so the local
        // server's port is known on the next line.
        Robolectric.buildIntentService(AndroidService.class, new Intent(app, AndroidService.class).putExtra("isOpen", true)).create().handleIntent();
        URL playlist = new URL("http://127.0.0.1:" + client.getPort() + "/1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d_1.m3u8");
        List<String> segments = new ArrayList<>();
        // Each .ts line of the served playlist is fetched relative to the playlist URL and must
        // match the file of that name in the video's download folder byte for byte.
        for (String line : new String(playlist.openStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
            if (line.endsWith(".ts")) {
                segments.add(line);
                assertArrayEquals(Files.readAllBytes(new File(dir, "1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d_1/" + line).toPath()),
                        new URL(playlist, line).openStream().readAllBytes());
            }
        }
        // Three segments, the same as the first term of the 1x total in the first test.
        assertEquals(3, segments.size());
    }

    @Test
    public void aQueueOfOneRunsOneAtATimeAndStartsStopsAndResumesTheRest() throws Exception {
        // The account matches HLS_VID's prefix, and events only registers a, b and c, so startAll
        // is what starts them.
        client.setConfig("1a2b3c4d5e", "secret", "read", "write");
        Events a = events(HLS_VID, 2, SPEED_1X);
        Events b = events(HLS_VID, 2, SPEED_1_5X);
        Events c = events(HLS_VID, 1, SPEED_1X);
        PolyvDownloaderManager.startAll(app);
        // With one slot, a (bitrate 2) runs first and is not waiting, while c (bitrate 1) waits
        // its turn.
        assertTrue(PolyvDownloaderManager.isWaitingDownload(HLS_VID, 1));
        assertFalse(PolyvDownloaderManager.isWaitingDownload(HLS_VID, 2));
        // Every poll also checks that at most one registered downloader is downloading, so a
        // second concurrent download fails the test even if all three finish.
        await(() -> {
            int running = 0;
            for (PolyvDownloader d : downloaders) {
                running += d.isDownloading() ? 1 : 0;
            }
            assertTrue(running <= 1);
            return successes.size() == 3;
        });
        // Successes arrive in registration order, a, b, then c.
        assertEquals(Arrays.asList(a.name, b.name, c.name), successes);

        // Afresh in a new folder: stopAll stops the running one and empties the queue.
        client.setDownloadDir(tmp.newFolder("dl2"));
        successes.clear();
        PolyvDownloaderManager.startAll(app);
        // stopAll is called right after startAll, so a is stopped while running and c is taken off
        // the waiting list.
        PolyvDownloaderManager.stopAll();
        await(() -> a.log.contains("stop"));
        assertFalse(PolyvDownloaderManager.isWaitingDownload(HLS_VID, 1));
        // The pause and idle give any late success a chance to arrive before the test asserts that
        // none did.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(successes.isEmpty());

        // startUnfinished leaves out the given keys.
        PolyvDownloaderManager.startUnfinished(Arrays.asList(PolyvDownloaderManager.getKey(HLS_VID, 2)), app);
        await(() -> successes.size() == 2);
        assertEquals(Arrays.asList(b.name, c.name), successes);
    }

    @Test
    public void stopResumesWithARangeAndDeleteAndListAnswerTheirResults() throws Exception {
        // The HLS download is index 0 in downloaders, which makes the mp4 downloader index 1.
        download(HLS_VID, 1, SPEED_1X);
        client.setConfig("3c4d5e6f7a", "secret", "read", "write");
        Events e = start(MP4_VID, 2, SPEED_1X);
        PolyvDownloader mp4 = downloaders.get(1);
        // Until it finishes, the mp4 is written to a temp file named like the final file without
        // its extension.
        File temp = new File(dir, "3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f_2");
        // Stopping only after the temp file holds some bytes makes sure there is something for the
        // resume to continue from.
        await(() -> temp.length() > 0);
        mp4.stop();
        await(() -> e.log.contains("stop") && !mp4.isDownloading());
        List<String> list = new ArrayList<>();
        for (Object vo : PolyvDownloaderUtils.getDownloadDirVideoList()) {
            list.add(vo.toString());
        }
        Collections.sort(list);
        // Sorted by vid, the list shows the finished HLS video with status 1 and the stopped mp4
        // with status 2.
        assertEquals(Arrays.asList("videoId:" + HLS_VID + ",bitrate:1,status:1", "videoId:" + MP4_VID + ",bitrate:2,status:2"), list);
        // A playlist beside its segment folder, as the old layout keeps it, is the same video, listed once.
        Files.copy(new File(dir, "1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d_1/1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d_1.m3u8").toPath(),
                new File(dir, "1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d_1.m3u8").toPath());
        // Copying the playlist beside the folder must not add a third entry.
        assertEquals(2, PolyvDownloaderUtils.getDownloadDirVideoList().size());

        // Clearing REQUESTS makes the first recorded request the resumed one.
        VideoContentService.REQUESTS.clear();
        mp4.start(app);
        await(() -> e.log.contains("success") || e.fail != null);
        assertNull(e.fail);
        String request = VideoContentService.REQUESTS.get(0);
        // The resume must send an open-ended Range starting at a nonzero offset, for example
        // "bytes=12288-".
        assertTrue(request, request.matches("/mp4/3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f_2.mp4 bytes=[1-9]\\d*-"));
        File video = PolyvVideoUtil.validateMP4Video(MP4_VID, 2);
        // The resumed file must equal the whole served content, so the bytes kept from before the
        // stop and the new ones join without a gap or overlap.
        assertArrayEquals(content("3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f_2.mp4"), Files.readAllBytes(video.toPath()));

        assertTrue(mp4.deleteVideo());
        await(() -> !video.exists());
        // deleteVideo by vid and bitrate removes the HLS video and its extra resource dir, which
        // leaves the download dir list empty.
        assertEquals(PolyvDeleteVideoResult.DELETE_VIDEO_SUCCESS, PolyvDownloaderUtils.deleteVideo(HLS_VID, 1));
        assertEquals(2, PolyvVideoUtil.validateM3U8Video(HLS_VID, 1));
        assertFalse(client.getVideoDownloadExtraResourceDir(HLS_VID).exists());
        assertEquals("[]", PolyvDownloaderUtils.getDownloadDirVideoList().toString());
        // A vid that is not well formed and a bitrate the video lacks are each reported with their
        // own result.
        assertEquals(PolyvDeleteVideoResult.VIDEO_ID_ERROR, PolyvDownloaderUtils.deleteVideo("no id"));
        assertEquals(PolyvDeleteVideoResult.BITRATE_ERROR, PolyvDownloaderUtils.deleteVideo(HLS_VID, 9));
    }

    /** A temp file that already holds the whole file gets 416: renamed (and unzipped), success once. */
    @Test
    public void aCompleteTempFileIsFinishedOnceOn416() throws Exception {
        String mp4 = "3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f_1.mp4";
        // The temp file (no extension) already holds the whole mp4, so a resume asks for a range
        // starting at the end of the file.
        Files.write(new File(dir, "3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f_1").toPath(), content(mp4));
        List<String> calls = new ArrayList<>();
        VideoDownloader video = new VideoDownloader("pid", MP4_VID, new Multimedia("http://v.vod-service.example/mp4/" + mp4, dir.getPath(), mp4));
        video.setListener(recorder(calls, new File(dir, mp4)));
        video.download();
        // Exactly one callback, a success with the renamed file present, and no progress reports.
        assertEquals(Arrays.asList("success:true"), calls);
        // A temp file longer than the video is no whole copy: it fails and keeps its name.
        assertTrue(new File(dir, mp4).renameTo(new File(dir, "3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f_1")));
        // One extra byte makes the temp file longer than the video; the download then reports a
        // single VIDEO_DOWNLOAD_ERROR and does not rename the file.
        Files.write(new File(dir, "3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f_1").toPath(), new byte[1], StandardOpenOption.APPEND);
        calls.clear();
        video.download();
        assertEquals(Arrays.asList("VIDEO_DOWNLOAD_ERROR"), calls);
        assertFalse(new File(dir, mp4).exists());

        File zipDir = new File(dir, "2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e_1");
        assertTrue(zipDir.mkdirs());
        // The zip temp file goes inside the video's folder with the whole package, as the
        // manager's download would leave it.
        byte[] zip = VideoContentService.content("2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e_1.zip",
                "http://v.vod-service.example/zip/2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e_1.zip");
        Files.write(new File(zipDir, "2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e_1").toPath(), zip);
        VideoContentService.REQUESTS.clear();
        Events e = download(ZIP_VID, 1, SPEED_1X);
        assertEquals(e.log.toString(), 1, Collections.frequency(e.log, "success"));
        // The recorded request's range starts at zip.length, that is right past the bytes already
        // held.
        assertTrue(VideoContentService.REQUESTS.toString(), VideoContentService.REQUESTS.contains(
                "/zip/2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e_1.zip bytes=" + zip.length + "-"));
        assertFalse(new File(zipDir, "2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e_1.zip").exists());
        assertEquals(1, PolyvVideoUtil.validateM3U8Video(ZIP_VID, 1));
    }

    /** A host that ignores the Range of a resume and sends no length still gives the whole file. */
    @Test
    public void aResumeAnsweredWithTheWholeFileAndNoLengthKeepsNoOldBytes() throws Exception {
        HttpServer host = contentHost();
        try {
            String mp4 = "3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f_1.mp4";
            // The temp file holds the first 1000 bytes of the mp4; the host ignores the Range and
            // resends everything.
            Files.write(new File(dir, "3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f_1").toPath(), Arrays.copyOf(content(mp4), 1000));
            List<String> calls = new ArrayList<>();
            VideoDownloader video = new VideoDownloader("pid", MP4_VID, new Multimedia(hostUrl(host, "/whole/" + mp4), dir.getPath(), mp4));
            video.setListener(recorder(calls, new File(dir, mp4)));
            video.download();
            assertEquals("success:true", calls.get(calls.size() - 1));
            // The finished file equals the content exactly, so the 1000 old bytes were not kept in
            // front of the full body.
            assertArrayEquals(content(mp4), Files.readAllBytes(new File(dir, mp4).toPath()));

            String zip = "2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e_1.zip";
            // The zip temp file holds 1000 zero bytes, which must not end up in front of the
            // downloaded package.
            Files.write(new File(dir, "2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e_1").toPath(), new byte[1000]);
            calls.clear();
            ZipDownloader zipDownloader = new ZipDownloader("pid", ZIP_VID, new Multimedia(hostUrl(host, "/whole/" + zip), dir.getPath(), zip));
            zipDownloader.setListener(recorder(calls, new File(dir, "2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e_1.m3u8")));
            zipDownloader.download();
            assertEquals("success:true", calls.get(calls.size() - 1));
            // The zip's length equals the served package, and the recorder checked at success that
            // the playlist was in place.
            assertEquals(VideoContentService.content(zip, "http://v.vod-service.example/zip/" + zip).length, new File(dir, zip).length());
        } finally {
            host.stop(0);
        }
    }

    /** A host that stops sending fails the download after the read timeout instead of holding it. */
    @Test
    public void aStalledHostFailsTheDownload() throws Exception {
        HttpServer host = contentHost();
        try {
            List<String> videoCalls = new ArrayList<>();
            List<String> zipCalls = new ArrayList<>();
            VideoDownloader video = new VideoDownloader("pid", MP4_VID, new Multimedia(hostUrl(host, "/stall/a.mp4"), dir.getPath(), "a.mp4"));
            // A null file makes the recorder write success:true without checking any file; here
            // only failures are expected.
            video.setListener(recorder(videoCalls, null));
            ZipDownloader zip = new ZipDownloader("pid", ZIP_VID, new Multimedia(hostUrl(host, "/stall/b.zip"), dir.getPath(), "b.zip"));
            zip.setListener(recorder(zipCalls, null));
            // Both downloads block on reads, so each runs on its own thread and the two time out
            // in parallel.
            Thread videoThread = new Thread(video::download);
            Thread zipThread = new Thread(zip::download);
            videoThread.start();
            zipThread.start();
            // The host stays silent for 30 s, so the video download gets 40 s and the zip, started
            // at the same time, only 1 s more.
            videoThread.join(40000);
            zipThread.join(1000);
            // Each downloader must report exactly one failure of its own type and nothing else.
            assertEquals(Arrays.asList("VIDEO_DOWNLOAD_ERROR"), videoCalls);
            assertEquals(Arrays.asList("ZIP_DOWNLOAD_ERROR"), zipCalls);
        } finally {
            host.stop(0);
        }
    }

    /** A zip package with folders is extracted into them. */
    @Test
    public void aZipWithFoldersIsExtractedIntoThem() throws Exception {
        // The archive has a directory entry "seg/" followed by a file inside it, so extraction has
        // to create the folder before it writes seg/0.ts.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, "p.zip")))) {
            out.putNextEntry(new ZipEntry("seg/"));
            out.putNextEntry(new ZipEntry("seg/0.ts"));
            out.write(new byte[]{7});
        }
        List<String> calls = new ArrayList<>();
        ZipDownloader zip = new ZipDownloader("pid", ZIP_VID, new Multimedia("http://v.vod-service.example/zip/p.zip", dir.getPath(), "p.zip"));
        // p.zip is already in dir under its final name, and the recorder checks at success that
        // seg/0.ts was extracted.
        zip.setListener(recorder(calls, new File(dir, "seg/0.ts")));
        zip.download();
        // One progress report of 1 of 1, then success.
        assertEquals(Arrays.asList("1/1", "success:true"), calls);
    }

    /**
     * A content host at a free port on this machine: "/whole/NAME" answers any Range with the whole
     * file and no length; "/stall/NAME" sends its headers, then nothing for 30 s.
     */
    private static HttpServer contentHost() throws Exception {
        // Port 0 lets the system choose a free port, which hostUrl reads back.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached thread pool keeps a stalled handler from blocking the other requests.
        host.setExecutor(Executors.newCachedThreadPool());
        host.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/stall/")) {
                // Declares a body of 1000 bytes and then sends none, which leaves the client
                // waiting on its read.
                exchange.sendResponseHeaders(200, 1000);
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                exchange.close();
                return;
            }
            // A response length of 0 makes the JDK server send the body chunked with no
            // Content-Length, and the Range header is never read.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(VideoContentService.content(name, "http://v.vod-service.example/zip/" + name));
            }
        });
        host.start();
        return host;
    }

    private static String hostUrl(HttpServer host, String path) {
        // Uses the port the host actually bound, not the 0 it was created with.
        return "http://127.0.0.1:" + host.getAddress().getPort() + path;
    }

    /** Segments there are skipped, a part one is resumed, a missing one fails the download. */
    @Test
    public void m3u8DownloaderSkipsResumesAndFails() throws Exception {
        String url = "http://hls.vod-service.example/x_1_";
        // Segment 0 already exists under its final name; segment 1 has a 100-byte temp file
        // without the .ts suffix.
        Files.write(new File(dir, "x_1_0.ts").toPath(), new byte[]{1});
        Files.write(new File(dir, "x_1_1").toPath(), Arrays.copyOf(content("x_1_1.ts"), 100));
        List<String> calls = new ArrayList<>();
        M3u8Downloader downloader = new M3u8Downloader("pid", HLS_VID, 1, Arrays.asList(
                new Multimedia(url + "0.ts", dir.getPath(), "x_1_0.ts"), new Multimedia(url + "1.ts", dir.getPath(), "x_1_1.ts"),
                new Multimedia("http://v.vod-service.example/none.ts", dir.getPath(), "none.ts")));
        // Even with this switched off, the recorded calls hold a single progress report before the
        // failure.
        downloader.setCallbackProgress(false);
        downloader.setListener(recorder(calls, null));
        VideoContentService.REQUESTS.clear();
        downloader.download();
        // One progress report of 2 of 3 (the skipped and the resumed segments), then
        // DOWNLOAD_TS_ERROR for the missing third.
        assertEquals(Arrays.asList("2/3", "DOWNLOAD_TS_ERROR"), calls);
        // The only request REQUESTS records is segment 1's resume from byte 100; segment 0 is
        // never requested.
        assertEquals(Arrays.asList("/x_1_1.ts bytes=100-"), VideoContentService.REQUESTS);
        assertArrayEquals(content("x_1_1.ts"), Files.readAllBytes(new File(dir, "x_1_1.ts").toPath()));
        // The failing segment leaves no file under its final name.
        assertFalse(new File(dir, "none.ts").exists());
    }

    /** Notes progress, the failure's type, and at success whether the file is in place. */
    private static PolyvDownloadCallback recorder(List<String> calls, File file) {
        // onStatusChange and onDownloadError add nothing, so a test sees only progress, failures
        // and success.
        return new PolyvDownloadCallback() {
            public void onDownload(long done, long total) { calls.add(done + "/" + total); }
            public void onStatusChange(int bytes) { }
            public void onDownloadFail(PolyvDownloaderErrorReason reason) { calls.add(reason.getType().name()); }
            // A null file makes success record true without a check.
            public void onDownloadSuccess() { calls.add("success:" + (file == null || file.exists())); }
            public void onDownloadError() { }
        };
    }

    private static byte[] content(String name) throws Exception {
        // A null URL asks VideoContentService for the content by name alone.
        return VideoContentService.content(name, null);
    }

    /** Downloads vid as its own account and waits for the end. */
    private Events download(String vid, int bitrate, Video.HlsSpeedType speed) throws Exception {
        // Sets the account to the vid's own prefix, so the download has permission.
        client.setConfig(vid.substring(0, 10), "secret", "read", "write");
        Events e = start(vid, bitrate, speed);
        await(() -> e.log.contains("success") || e.fail != null);
        // Passing the failure's type and cause, or null, to assertNull puts them into the message
        // of a failed assertion.
        assertNull(e.fail == null ? null : e.fail.getType() + " " + e.fail.getCause());
        return e;
    }

    private Events start(String vid, int bitrate, Video.HlsSpeedType speed) {
        Events e = events(vid, bitrate, speed);
        // Starts the downloader that events has just appended.
        downloaders.get(downloaders.size() - 1).start(app);
        return e;
    }

    private Events events(String vid, int bitrate, Video.HlsSpeedType speed) {
        // keys keeps vid, bitrate and speed so that tearDown can clear the manager's entry for
        // this downloader.
        PolyvDownloader d = PolyvDownloaderManager.getPolyvDownloader(vid, bitrate, speed);
        downloaders.add(d);
        keys.add(new Object[]{vid, bitrate, speed});
        Events e = new Events("d" + downloaders.size());
        d.setPolyvDownloadProressListener(e);
        d.setPolyvDownloadStartListener(e);
        d.setPolyvDownloadStopListener(e);
        d.setPolyvDownloadSpeedListener(e);
        // A 20 ms speed interval is shorter than these downloads take.
        d.setSpeedCallbackInterval(20);
        return e;
    }

    /**
     * Polls for up to 20 s, idling the main looper each round so that callbacks posted to it run;
     * the supplier may itself assert, as the queue test does.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** What a downloader's listeners heard, and whether any heard it off the main thread. */
    private class Events implements IPolyvDownloaderProgressListener, IPolyvDownloaderStartListener,
            IPolyvDownloaderStopListener, IPolyvDownloaderSpeedListener {
        final String name;
        final List<String> log = new ArrayList<>();
        long done, total, speed;
        boolean offMain;
        PolyvDownloaderErrorReason fail;

        Events(String name) {
            this.name = name;
        }

        private void note(String event) {
            // Once any event arrives off the main looper, |= keeps offMain true for good.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            log.add(event);
        }

        public void onDownload(long done, long total) {
            note("progress");
            this.done = done;
            this.total = total;
        }

        public void onDownloadSuccess() {
            note("success");
            successes.add(name);
        }

        public void onDownloadFail(PolyvDownloaderErrorReason reason) {
            note("fail");
            fail = reason;
        }

        public void onStart() {
            note("start");
        }

        public void onStop() {
            note("stop");
        }

        public void onSpeed(int speed) {
            // Adds each report instead of keeping the last, so any positive report leaves speed
            // positive.
            this.speed += speed;
        }
    }
}
