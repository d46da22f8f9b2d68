/*
 * Calls the Go API and the course API through the Retrofit interfaces from RetrofitHelper, over
 * https to the local server that StandInServer starts. Course API answers come in an envelope of
 * code, message and data. The data helper parses one with a DifferentCallback and returns the data
 * element, and refusal returns the message of a rejected call. Asynchronous calls are bridged to a
 * CompletableFuture and waited on for up to 20 seconds, while some Go API calls run synchronously
 * with execute. setUp initialises RetrofitHelper with the application before any test asks for an
 * API.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.easefun.polyvsdk.sub.danmaku.entity.PolyvDanmakuInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import server.StandInServer;

/** The Go API and the course API, over https to the stand-in server, as the SDK's callers use them. */
@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

    /** The course API's envelope. */
    static class Envelope {
        /**
         * Filled from the body by fromDifferentJson; data stays a raw JSON element so each call
         * can read its own shape.
         */
        int code;
        String message;
        JsonElement data;
    }

    /** Completes with what the SDK hands its listener. */
    static class Result<T> extends CompletableFuture<T> implements IListener<T> {
        @Override
        public void success(T t) {
            complete(t);
        }

        @Override
        public void fail(Throwable t) {
            completeExceptionally(t);
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Comes after the server start and before any getPolyvGoApi or getPolyvVlmsApi call.
        RetrofitHelper.init(RuntimeEnvironment.getApplication());
    }

    static Map<String, Object> map(Object... namesAndValues) {
        // Takes alternating names and values, e.g. ("vid", "go-vid", "level", 2) gives two
        // entries; an odd count throws on the missing value, and a repeated name keeps its last
        // value.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    static JsonElement data(Call<ResponseBody> call) throws Exception {
        Result<Envelope> result = new Result<>();
        call.enqueue(new DifferentCallback<Envelope>(result) {
            @Override
            public Envelope generateT(String json) throws org.json.JSONException {
                return fromDifferentJson(json, Envelope.class);
            }
        });
        // Waits up to 20 seconds and returns only the data element; a rejection surfaces as an
        // ExecutionException.
        return result.get(20, TimeUnit.SECONDS).data;
    }

    static String refusal(Call<ResponseBody> call) throws Exception {
        try {
            data(call);
        } catch (ExecutionException e) {
            // The cause's message is the server's own message, e.g. "wrong account or password".
            return e.getCause().getMessage();
        }
        fail("not refused");
        return null;
    }

    @Test
    public void sendsADanmakuAndListsItBack() throws Exception {
        PolyvGoApi api = RetrofitHelper.getPolyvGoApi();
        Result<String> sent = new Result<>();
        // Sent asynchronously; the success body's "ts" field is the timestamp the server gave the
        // entry.
        api.sendDanmaku(map("vid", "go-vid", "msg", "好字", "time", "00:00:05", "fontSize", 24, "fontMode", "top", "fontColor", "0xff0000"))
                .enqueue(new DifferentCallback<String>(sent) {
                    @Override
                    public String generateT(String json) throws org.json.JSONException {
                        return new JSONObject(json).getString("ts");
                    }
                });
        String timestamp = sent.get(20, TimeUnit.SECONDS);

        // Listed synchronously with execute; the body is already a list of PolyvDanmakuInfo.
        List<PolyvDanmakuInfo> listed = api.getDanmaku(map("vid", "go-vid")).execute().body();
        assertEquals(1, listed.size());
        PolyvDanmakuInfo danmaku = listed.get(0);
        // All six fields, the timestamp included, come back as sent.
        assertEquals("好字 00:00:05 24 top 0xff0000 " + timestamp, danmaku.getMsg() + " " + danmaku.getTime() + " "
                + danmaku.getFontSize() + " " + danmaku.getFontMode() + " " + danmaku.getFontColor() + " " + danmaku.getTimestamp());
    }

    @Test
    public void takesAScreenshotsBytesAndABadSignFails() throws Exception {
        // The sign is the MD5 of the vid, level, second and a fixed suffix joined together, as 32
        // lower-case hex digits; %032x keeps leading zeros that a BigInteger would drop.
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest("go-vid230polyvsnapshot".getBytes(StandardCharsets.UTF_8))));
        byte[] jpeg = RetrofitHelper.getPolyvGoApi().screenshot(map("vid", "go-vid", "level", 2, "second", 30, "sign", sign))
                .execute().body().bytes();
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(640, frame.getWidth());
        assertEquals(360, frame.getHeight());

        assertEquals("response code is 403",
                refusal(RetrofitHelper.getPolyvGoApi().screenshot(map("vid", "go-vid", "level", 2, "second", 31, "sign", sign))));
    }

    static String accessToken(JsonObject tokens) {
        return tokens.get("access_token").getAsString();
    }

    static JsonObject logIn(PolyvVlmsApi api) throws Exception {
        // Logging in yields a code in data, which getAccessToken exchanges for the token object.
        String code = data(api.login(map("account", "demo", "password", "demo-password"))).getAsJsonObject().get("code").getAsString();
        return data(api.getAccessToken(map("code", code))).getAsJsonObject();
    }

    @Test
    public void logsInGetsATokenAndRefreshesIt() throws Exception {
        PolyvVlmsApi api = RetrofitHelper.getPolyvVlmsApi();
        JsonObject tokens = logIn(api);
        JsonObject renewed = data(api.refreshAccessToken(map("refresh_token", tokens.get("refresh_token").getAsString()))).getAsJsonObject();

        // After the refresh, the old access token is refused while the renewed one lists both
        // courses.
        assertEquals("invalid access_token", refusal(api.getCourses(map("access_token", accessToken(tokens)))));
        assertEquals(2, data(api.getCourses(map("access_token", accessToken(renewed)))).getAsJsonArray().size());
    }

    @Test
    public void aBadLoginFailsWithTheServersMessage() throws Exception {
        assertEquals("wrong account or password",
                refusal(RetrofitHelper.getPolyvVlmsApi().login(map("account", "demo", "password", "guess"))));
    }

    @Test
    public void addsAQuestionAndAnAnswerAndListsThem() throws Exception {
        PolyvVlmsApi api = RetrofitHelper.getPolyvVlmsApi();
        String token = accessToken(logIn(api));
        String questionId = data(api.addNewQuestion(map("access_token", token, "course_id", 1, "title", "握笔", "content", "怎么握笔？")))
                .getAsJsonObject().get("question_id").getAsString();
        data(api.addNewAnswer(map("access_token", token, "question_id", questionId, "content", "三指握笔")));

        JsonObject question = data(api.getQuestion(map("access_token", token, "course_id", 1))).getAsJsonArray().get(0).getAsJsonObject();
        JsonObject answer = data(api.getAnswer(map("access_token", token, "question_id", questionId))).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("握笔 demo", question.get("title").getAsString() + " " + question.get("account").getAsString());
        assertEquals("三指握笔", answer.get("content").getAsString());
        // An answer to an unknown question id is refused with the server's message.
        assertEquals("no such question", refusal(api.addNewAnswer(map("access_token", token, "question_id", "404", "content", "?"))));
    }

    @Test
    public void listsCoursesACourseAndItsCurriculumAndAddsAnOrder() throws Exception {
        PolyvVlmsApi api = RetrofitHelper.getPolyvVlmsApi();
        String token = accessToken(logIn(api));
        // The second course in the list.
        JsonObject course = data(api.getCourses(map("access_token", token))).getAsJsonArray().get(1).getAsJsonObject();
        String courseId = course.get("course_id").getAsString();

        // The detail call returns the same object as the list entry, and the curriculum call
        // returns that entry's "curriculum" field.
        assertEquals(course, data(api.getCourseDetail(courseId, map("access_token", token))));
        assertEquals(course.get("curriculum"), data(api.getCurriculum(map("access_token", token, "course_id", courseId))));
        JsonObject order = data(api.addOrder(map("access_token", token, "course_id", courseId))).getAsJsonObject();
        // JsonElement.toString keeps a string's quotes, so the status reads "\"unpaid\"" and the
        // price compares in its JSON form.
        assertEquals(course.get("price") + " \"unpaid\"", order.get("price") + " " + order.get("status"));
        // get returns null only when the field is absent, so this checks that the order has an id.
        assertNotEquals(null, order.get("order_id"));
    }
}
