/*
 * Pins the rules of the auxiliary helpers: which HTTP codes and JSON envelopes DifferentCallback
 * accepts, IOUtil's object save and read, LogUtil's level and on-off switch, and the argument
 * checks in CheckThrows and CheckRuntime. DifferentCallback is driven directly through onResponse
 * with hand-built Retrofit responses, so no server is involved. LogUtil's settings are static, so
 * the log test restores isShow at its end.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Log;

import com.easefun.polyvsdk.sub.danmaku.entity.PolyvDanmakuEntity;
import com.easefun.polyvsdk.sub.danmaku.entity.PolyvDanmakuInfo;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class AuxilliaryRulesTest {

    /**
     * Feeds one response straight into onResponse with a null call; generateT returns the
     * envelope's message, so a success yields that message and any rejection fails the future.
     */
    private static WebApiTest.Result<String> respond(int code, String body) {
        WebApiTest.Result<String> result = new WebApiTest.Result<>();
        new DifferentCallback<String>(result) {
            @Override
            public String generateT(String json) throws org.json.JSONException {
                return fromDifferentJson(json, WebApiTest.Envelope.class).message;
            }
        }.onResponse(null, Response.success(code, ResponseBody.create(null, body)));
        return result;
    }

    private static String failure(WebApiTest.Result<String> result) throws InterruptedException {
        try {
            result.get();
        } catch (ExecutionException e) {
            // A failure reads as the cause's simple class name, a colon and its message, e.g.
            // "Exception: response code is 201".
            return e.getCause().getClass().getSimpleName() + ": " + e.getCause().getMessage();
        }
        fail("no failure");
        return null;
    }

    @Test
    public void differentCallbackTakes200And206AndAnEnvelopeCode200Only() throws Exception {
        // 206 is accepted like 200 when the envelope's code is 200.
        assertEquals("partial", respond(206, "{\"code\":200,\"message\":\"partial\"}").get());
        // 201 is refused even with a good envelope.
        assertEquals("Exception: response code is 201", failure(respond(201, "{\"code\":200}")));
        // A 200 body without a code field gives an IllegalArgumentException with an empty message.
        assertEquals("IllegalArgumentException: ", failure(respond(200, "{\"data\":1}")));
        // Only the class name is compared, since the message comes from the JSON parser.
        assertEquals("JSONException", failure(respond(200, "not json")).split(":")[0]);
    }

    @Test
    public void ioUtilKeepsDanmakuAndFailsQuietly() {
        PolyvDanmakuEntity entity = new PolyvDanmakuEntity();
        entity.setAllDanmaku(Collections.singletonList(new Gson().fromJson("{\"msg\":\"好\",\"timestamp\":\"7\"}", PolyvDanmakuInfo.class)));
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a/danmaku").getPath();

        // Round trip: the entity with one Gson-built entry is saved and read back with its
        // non-ASCII message and timestamp intact.
        assertTrue(IOUtil.saveObjectToFile(path, entity));
        PolyvDanmakuInfo read = ((PolyvDanmakuEntity) IOUtil.readObjectFromFile(path)).getAllDanmaku().get(0);
        assertEquals("好 7", read.getMsg() + " " + read.getTimestamp());
        // A bare relative name makes save return false rather than throw; reading a missing file
        // returns null.
        assertFalse(IOUtil.saveObjectToFile("no-parent", entity));
        assertNull(IOUtil.readObjectFromFile(path + "-missing"));
    }

    @Test
    public void logUtilLogsAtTheSetLevelOrNotAtAll() {
        // The third argument sets the priority of the entry, not the method called: with W a d
        // call logs at WARN, with 7 at DEBUG.
        LogUtil.init(true, "sdk", LogUtil.W);
        LogUtil.d("at warn");
        LogUtil.init(true, "sdk", 7);
        LogUtil.d("at debug");
        // With the first argument false nothing is logged, not even an error.
        LogUtil.init(false, "sdk", LogUtil.LEVEL_DEFAULT);
        LogUtil.e("hidden");

        assertEquals(2, ShadowLog.getLogsForTag("sdk").size());
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("sdk").get(0).type);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("sdk").get(1).type);
        // isShow is static, so it is set back to true to leave logging on for later tests.
        LogUtil.isShow = true;
    }

    @Test
    public void checksRejectWhatTheirNamesSay() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "check.jpg");
        assertTrue(file.createNewFile());
        // A path that does not exist passes and is returned unchanged.
        assertEquals(file.getPath() + "-dir", CheckThrows.checkNotFile("savePath", file.getPath() + "-dir"));
        try {
            // An existing plain file is refused.
            CheckThrows.checkNotFile("savePath", file.getPath());
            fail();
        } catch (Exception e) {
            assertEquals("savePath must be a directory", e.getMessage());
        }
        // checkRange_less0 accepts zero and returns it, while checkRange_lessequal0 refuses it
        // with the same message PolyvScreenShot hands its listener.
        assertEquals(0, CheckRuntime.checkRange_less0("second", 0));
        try {
            CheckRuntime.checkRange_lessequal0("bitrate", 0);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("bitrate must be greater than zero", e.getMessage());
        }
    }
}
