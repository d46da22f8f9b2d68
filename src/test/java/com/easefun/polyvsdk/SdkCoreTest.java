/*
 * Tests the SDK client's core features under Robolectric against the services StandInServer starts
 * once per class. Covered are account setup, the fetch and cache of video JSON, playlist
 * rewriting, error reports and logs, the REST video list and delete, the local playback server,
 * the one-time playlist path fix, storage info, the progress store and QA text parsing. Before
 * each test setUp gives the singleton client account user1 and a fresh download dir. The local
 * await polls a Condition every 100 ms for about 10 s and returns false instead of failing, so
 * callers wrap it in assertTrue.
 */
package com.easefun.polyvsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.easefun.polyvsdk.server.AndroidService;
import com.easefun.polyvsdk.util.PathFixScheduler;
import com.easefun.polyvsdk.util.PolyvPrefs;
import com.easefun.polyvsdk.util.PolyvVideoProgressDatabaseUtil;
import com.easefun.polyvsdk.vo.PolyvQAFormatVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.StandInServer;
import server.StatsService;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {
    private static final String HLS_VID = "1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d_1";
    private static final String ZIP_VID = "2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e_2";
    private static final String MP4_VID = "3c4d5e6f7a8b9c0d1e2f3a4b5c6d7e8f_3";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PolyvSDKClient client = PolyvSDKClient.getInstance();
    private Context context;
    private File downloadDir;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandInServer.start();
    }

    /** The setup of the README's example. */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The client is a singleton, so each test starts from this config even if an earlier test
        // changed it.
        client.setConfig("user1", "secret1", "read1", "write1");
        client.initSetting(context);
        downloadDir = tmp.newFolder("polyvdownload");
        client.setDownloadDir(downloadDir);
    }

    @Test
    public void setupSetsTheAccountDirsStoresAndDnsButNotFromAnEncryptedConfig() {
        assertEquals("user1", client.getUserId());
        assertEquals("read1", client.getReadtoken());
        assertEquals("write1", client.getWritetoken());
        // Setting the download dir creates its cache subfolder; the error log test later reads
        // cache/log.
        assertTrue(new File(downloadDir, "cache").isDirectory());
        assertNotNull(client.getVideoDBService());
        assertNotNull(client.getVideoProgressService());
        assertNotNull(client.getQuestionDBService());
        assertNotNull(client.getQuestionAnswerDBService());
        assertNotNull(client.getHttpDnsService());
        client.initCrashReport(context);

        // After the user id is cleared, a config string that cannot be opened must leave it empty
        // and not set an account.
        client.setUserId("");
        client.setConfig("an encrypted config that no key here opens");
        assertEquals("", client.getUserId());
    }

    @Test
    public void videoJsonIsFetchedParsedAndCachedPerVid() throws Exception {
        // Three of the video's fields and a 1.5x playlist URL come from the server's JSON for
        // HLS_VID.
        String json = PolyvSDKClient.getVideoJson(HLS_VID);
        PolyvVideoVO video = PolyvVideoVO.fromJson(new JSONObject(json));
        assertEquals(HLS_VID, video.getVid());
        assertEquals(2, video.getDfNum());
        assertEquals(1, video.getSeed());
        assertEquals("http://hls.vod-service.example/15x/1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d_2.m3u8", video.getHls15X().get(1));
        // A second call for the same vid returns the same String instance, so it came from the
        // cache.
        assertSame(json, PolyvSDKClient.getVideoJson(HLS_VID));

        String other = PolyvSDKClient.getVideoJson(ZIP_VID);
        assertEquals(2, PolyvVideoVO.fromJson(new JSONObject(other)).getPackageUrl().size());
        // After ZIP_VID is fetched, HLS_VID's JSON is a new instance, so the cache held only the
        // latest vid.
        assertNotSame(json, PolyvSDKClient.getVideoJson(HLS_VID));
    }

    @Test
    public void playlistSegmentsArePointedAtTheResolvedAddressWithTheHostInThePath() {
        String playlist = PolyvSDKClient.downloadUrl(hlsUrl(HLS_VID, 0));
        assertTrue(playlist, playlist.startsWith("#EXTM3U"));
        assertTrue(playlist, playlist.contains("\nhttp://127.0.0.1/hls.vod-service.example/1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d_1_2.ts\n"));
        assertFalse(playlist, playlist.contains("\nhttp://hls.vod-service.example/"));
    }

    private static String hlsUrl(String vid, int index) {
        // Wraps checked exceptions in AssertionError so the lookup can be used inside an
        // expression.
        try {
            return PolyvVideoVO.fromJson(new JSONObject(PolyvSDKClient.getVideoJson(vid))).getHls().get(index);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anUnknownVideoGivesNoJsonAReportAndALogEntry() throws Exception {
        // An unknown vid yields an empty string; a qos report naming the error, the vid and the
        // user must reach StatsService, and exactly one log file in cache/log must mention the
        // vid.
        assertEquals("", PolyvSDKClient.getVideoJson("ffffffffffffffffffffffffffffffff_f"));
        assertTrue(await(() -> StatsService.received().stream().anyMatch(
                r -> r.startsWith("/qos?") && r.contains("error=video_type_jni_get_video_json_empty")
                        && r.contains("vid=ffffffffffffffffffffffffffffffff_f") && r.contains("uid=user1"))));
        File[] logs = new File(downloadDir, "cache/log").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("ffffffffffffffffffffffffffffffff_f"));
    }

    @Test
    public void restListsVideosAndDeleteRemovesOnlyAKnownOne() throws Exception {
        List<String> vids = new ArrayList<>();
        // Page 1 of size 10 holds both videos, and page 2 of size 3 holds a single entry, so the
        // list has four videos at that point.
        for (RestVO vo : client.getVideoList(1, 10)) {
            vids.add(vo.getVid());
        }
        assertTrue(vids.toString(), vids.contains(MP4_VID) && vids.contains(HLS_VID));
        assertEquals(1, client.getVideoList(2, 3).size());

        // The first delete succeeds; the second finds nothing and returns false, and the vid no
        // longer appears in the list.
        assertTrue(client.deleteVideo(MP4_VID));
        assertFalse(client.deleteVideo(MP4_VID));
        for (RestVO vo : client.getVideoList(1, 10)) {
            assertNotEquals(MP4_VID, vo.getVid());
        }
    }

    @Test
    public void localServerServesDownloadedSegmentsAndPlaylistsInsideTheDownloadDirOnly() throws Exception {
        Intent intent = new Intent(context, AndroidService.class).putExtra("isOpen", true);
        Robolectric.buildIntentService(AndroidService.class, intent).create().handleIntent();
        // handleIntent runs the service synchronously, so it has started and chosen a port by the
        // next line.
        assertTrue(client.isServiceStart());
        int port = client.getPort();
        assertTrue(port > 0);

        File videoDir = new File(downloadDir, "abc_1");
        videoDir.mkdirs();
        byte[] segment = {0x47, 0x40, 0x11, 0x10, 0x00};
        Files.write(new File(videoDir, "abc_1_0.ts").toPath(), segment);
        Files.write(new File(videoDir, "abc_1.m3u8").toPath(), "#EXTM3U\nabc_1_0.ts\n".getBytes(StandardCharsets.UTF_8));
        // A copy of the segment sits in the parent of the download dir, so a traversal request
        // would find it if the server looked outside that dir.
        Files.write(new File(downloadDir.getParentFile(), "abc_1_0.ts").toPath(), segment);

        String base = "http://127.0.0.1:" + port;
        assertArrayEquals(segment, get(base + "/abc_1_0.ts"));
        assertEquals("#EXTM3U\nabc_1_0.ts\n", new String(get(base + "/abc_1.m3u8"), StandardCharsets.UTF_8));
        // The ".." request and a playlist missing from abc_1 both get 404.
        assertEquals(null, get(base + "/../../abc_1_0.ts"));
        assertEquals(null, get(base + "/abc_1/abc_2.m3u8"));
    }

    /** The body, or null for 404. */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws FileNotFoundException on a 404, which is turned into null; other
        // errors still propagate.
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Test
    public void oldPlaylistsGetTheirKeyAndSegmentPathsFixedOnce() throws Exception {
        File dir = tmp.newFolder("old");
        String old = "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"http://hls.vod-service.example/abc_1.key\"\n"
                + "#EXTINF:10,\nabc_1_0.ts\n#EXTINF:10,\nabc_1_1.ts\n";
        Files.write(new File(dir, "abc_1.m3u8").toPath(), old.getBytes(StandardCharsets.UTF_8));
        // Waits for the path fix that initSetting ran on the first download dir to mark itself
        // done, then gives it time to settle.
        assertTrue(await(() -> PolyvPrefs.isDownloadReformed(context)));
        Thread.sleep(300);
        // as on the first start of an SDK that fixes the paths again
        context.getSharedPreferences("global_version", Context.MODE_PRIVATE).edit().clear().commit();

        // Changing the download dir runs the path fix on the new folder, now that the flag is
        // cleared.
        client.setDownloadDir(dir);
        assertTrue(await(() -> PolyvPrefs.isDownloadReformed(context)));
        // The key URI is cut to its file name and each segment gets its folder prefix, abc_1/.
        assertEquals("#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"abc_1.key\"\n#EXTINF:10,\nabc_1/abc_1_0.ts\n#EXTINF:10,\nabc_1/abc_1_1.ts\n",
                PolyvSDKUtil.getFile2String(new File(dir, "abc_1.m3u8")));

        Files.write(new File(dir, "def_1.m3u8").toPath(), "def_1_0.ts\n".getBytes(StandardCharsets.UTF_8));
        // The fix has already run once, so the new playlist is left as it was written.
        PathFixScheduler.schedulePathFix(context);
        Thread.sleep(300);
        assertEquals("def_1_0.ts\n", PolyvSDKUtil.getFile2String(new File(dir, "def_1.m3u8")));
    }

    @Test
    public void storageInfoReportsThePathAndItsSizesInKilobytes() throws Exception {
        String path = Environment.getExternalStorageDirectory().getPath();
        // Registers 1000 total, 300 free and 250 available blocks; the shadow's default block size
        // of 4096 bytes makes the totals 4000 KB and 1000 KB.
        ShadowStatFs.registerStats(path, 1000, 300, 250);
        CountDownLatch loaded = new CountDownLatch(1);
        PolyvDevMountInfo info = PolyvDevMountInfo.getInstance();
        // init is asynchronous and calls back when loaded, so the latch waits up to 10 s.
        info.init(context, loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        assertEquals(path, info.getSDCardPath());
        assertEquals(1000 * 4096 / 1024, info.getSDCardTotalSpace());
        // The available size uses the available block count (250), not the free count (300).
        assertEquals(250 * 4096 / 1024, info.getSDCardAvailSpace());
    }

    @Test
    public void progressStoreIsReadPerVidAndWhole() {
        // The row is written straight to the database, so only the read side of the utility is
        // tested.
        client.getVideoProgressService().getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO video_progress (vid, progress) VALUES (?, ?)", new Object[]{HLS_VID, 4200});
        assertEquals(4200, PolyvVideoProgressDatabaseUtil.getVideoProgress(HLS_VID));
        // A vid with no row reads as 0.
        assertEquals(0, PolyvVideoProgressDatabaseUtil.getVideoProgress(ZIP_VID));
        assertEquals(HLS_VID, PolyvVideoProgressDatabaseUtil.listVideoProgress().get(0).getVid());
    }

    @Test
    public void qaTextIsSplitIntoTextAndLinksWithBareLinksPrefixed() {
        // The bare [[42]] becomes a URL built from a fixed prefix plus 42, while a link that
        // already starts with a scheme, even in upper case, is kept as written; the surrounding
        // text stays as STRING parts.
        List<PolyvQAFormatVO> parts = PolyvQuestionUtil.parseQA2("see [[42]][[HTTPS://a.example/b]] now");
        assertEquals(4, parts.size());
        assertEquals("see ", parts.get(0).getStr());
        assertEquals(PolyvQAFormatVO.StringType.URL, parts.get(1).getStringType());
        assertEquals("http://go.vendor.example/gs.php?42", parts.get(1).getStr());
        assertEquals("HTTPS://a.example/b", parts.get(2).getStr());
        assertEquals(PolyvQAFormatVO.StringType.STRING, parts.get(3).getStringType());
        assertEquals(" now", parts.get(3).getStr());
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Up to 100 tries 100 ms apart, about 10 s; an exception from the condition ends the wait and
     * propagates.
     */
    private static boolean await(Condition condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
