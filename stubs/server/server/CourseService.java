/*
 * Serves a login, token and course API from memory, with no persistence. Each request's JSON body
 * and query parameters are merged into one object. The sign-in paths are handled first. Every
 * other /api/ path must carry an access_token that maps to an account before api() routes it. All
 * state sits in plain maps and arrays, guarded by the synchronized handle, and a client must go
 * through login, then authorize, before any api/ call.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the course service (the SDK's PolyvVlmsApi), a sign-in and billing service too, so
 * kept plain: one account (demo / demo-password) logs in for a one-time code, which
 * oauth2/authorize trades for an access and a refresh token; every api/ call but login needs a
 * live access_token. It lists a fixed catalogue of two courses and their curricula, and keeps the
 * questions, answers and orders posted (an order stays unpaid). Answers use the
 * {code, message, data} envelope; a refusal has a code other than 200 and says why.
 */
public final class CourseService implements StandInServer.Service {

    private static final String ACCOUNT = "demo";
    private static final String PASSWORD = "demo-password";

    /**
     * One-time login code to account, filled by login and emptied by authorize.
     */
    private final Map<String, String> loginCodes = new HashMap<>();
    /**
     * Access token to account; api() takes the account it records on posts from here.
     */
    private final Map<String, String> accessTokens = new HashMap<>();
    /** Each refresh token and the access token it replaces. */
    private final Map<String, String> refreshTokens = new HashMap<>();
    /**
     * The catalogue is fixed by the constructor, while the other three lists only grow, one record
     * per accepted POST.
     */
    private final JsonArray courses = new JsonArray();
    private final JsonArray questions = new JsonArray();
    private final JsonArray answers = new JsonArray();
    private final JsonArray orders = new JsonArray();

    public CourseService() {
        courses.add(course("1", "硬笔书法入门", "0", "v1a", "v1b"));
        courses.add(course("2", "楷书进阶", "99", "v2a", "v2b", "v2c"));
    }

    /**
     * Chapters are titled after the course and numbered from 1, so course "2" gets three chapters
     * with vids v2a, v2b and v2c.
     */
    private static JsonObject course(String id, String title, String price, String... vids) {
        JsonObject course = new JsonObject();
        course.addProperty("course_id", id);
        course.addProperty("title", title);
        course.addProperty("price", price);
        JsonArray curriculum = new JsonArray();
        for (int i = 0; i < vids.length; i++) {
            JsonObject chapter = new JsonObject();
            chapter.addProperty("title", title + " " + (i + 1));
            chapter.addProperty("vid", vids[i]);
            curriculum.add(chapter);
        }
        course.add("curriculum", curriculum);
        return course;
    }

    @Override
    public boolean serves(String host, String path) {
        return host.equals("demo.course-service.example");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        JsonObject in = new JsonObject();
        // The body is read for GET as well; an empty body leaves the object empty.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.isEmpty()) {
            in = new Gson().fromJson(body, JsonObject.class);
        }
        // Query parameters are added after the body, so one of the same name replaces the body's
        // field.
        for (Map.Entry<String, String> param : GoApiService.params(exchange.getRequestURI().getRawQuery()).entrySet()) {
            in.addProperty(param.getKey(), param.getValue());
        }
        if (path.equals("/api/login")) {
            if (ACCOUNT.equals(text(in, "account")) && PASSWORD.equals(text(in, "password"))) {
                String code = UUID.randomUUID().toString();
                loginCodes.put(code, ACCOUNT);
                JsonObject data = new JsonObject();
                data.addProperty("account", ACCOUNT);
                data.addProperty("code", code);
                answer(exchange, 200, "", data);
            } else {
                answer(exchange, 400, "wrong account or password", null);
            }
        } else if (path.equals("/oauth2/authorize")) {
            // remove makes each code work once: a reused, unknown or missing code gives null,
            // which tokens() refuses with "invalid code".
            tokens(exchange, loginCodes.remove(text(in, "code")), "invalid code");
        } else if (path.equals("/oauth2/refresh_token")) {
            // Removing the refresh token and then the access token it was issued with retires the
            // old pair before a new pair is made for the same account.
            String accessToken = refreshTokens.remove(text(in, "refresh_token"));
            tokens(exchange, accessToken == null ? null : accessTokens.remove(accessToken), "invalid refresh_token");
        } else if (!path.startsWith("/api/")) {
            StandInServer.send(exchange, 404, "text/plain", "no such path: " + path);
        } else if (!accessTokens.containsKey(text(in, "access_token"))) {
            answer(exchange, 401, "invalid access_token", null);
        } else {
            api(exchange, path, post, in, accessTokens.get(text(in, "access_token")));
        }
    }

    private void api(HttpExchange exchange, String path, boolean post, JsonObject in, String account) throws IOException {
        // The course is looked up before dispatch so the course == null branch covers every later
        // path: "/api/course/2" takes "2" after its 12-character prefix, and other paths use the
        // course_id field.
        JsonObject course = find(courses, "course_id", path.startsWith("/api/course/") ? path.substring(12) : text(in, "course_id"));
        if (path.equals("/api/courses")) {
            answer(exchange, 200, "", courses);
        } else if (path.equals("/api/answer")) {
            JsonObject question = find(questions, "question_id", text(in, "question_id"));
            if (question == null) {
                answer(exchange, 404, "no such question", null);
            } else if (post) {
                answer(exchange, 200, "", keep(answers, "answer_id", in, account, "question_id", "content"));
            } else {
                answer(exchange, 200, "", all(answers, "question_id", text(in, "question_id")));
            }
        } else if (course == null) {
            answer(exchange, 404, "no such course", null);
        } else if (path.startsWith("/api/course/")) {
            answer(exchange, 200, "", course);
        } else if (path.equals("/api/curriculum")) {
            answer(exchange, 200, "", course.get("curriculum"));
        } else if (path.equals("/api/question") && post) {
            answer(exchange, 200, "", keep(questions, "question_id", in, account, "course_id", "title", "content"));
        } else if (path.equals("/api/question")) {
            answer(exchange, 200, "", all(questions, "course_id", text(in, "course_id")));
        } else if (path.equals("/api/myorder") && post) {
            // The price is copied from the catalogue, not from the request, so an order for course
            // "2" always carries "99".
            JsonObject order = keep(orders, "order_id", in, account, "course_id");
            order.add("price", course.get("price"));
            order.addProperty("status", "unpaid");
            answer(exchange, 200, "", order);
        } else {
            StandInServer.send(exchange, 404, "text/plain", "no such path: " + path);
        }
    }

    /**
     * The expires_in value is only reported back: nothing here checks a token's age, so a token
     * lasts until a refresh removes it.
     */
    private void tokens(HttpExchange exchange, String account, String refusal) throws IOException {
        if (account == null) {
            answer(exchange, 401, refusal, null);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("access_token", UUID.randomUUID().toString());
        data.addProperty("refresh_token", UUID.randomUUID().toString());
        data.addProperty("expires_in", 7200);
        accessTokens.put(data.get("access_token").getAsString(), account);
        refreshTokens.put(data.get("refresh_token").getAsString(), data.get("access_token").getAsString());
        answer(exchange, 200, "", data);
    }

    /** Adds a record of the given fields, the account and a new id to a list; returns it. */
    private static JsonObject keep(JsonArray list, String idName, JsonObject in, String account, String... fields) {
        JsonObject record = new JsonObject();
        // Ids are the list size plus one; since records are never removed, each list numbers its
        // records 1, 2, 3 and so on.
        record.addProperty(idName, String.valueOf(list.size() + 1));
        for (String field : fields) {
            // A field the request lacks is stored as JSON null, because addProperty turns a null
            // string into JsonNull.
            record.addProperty(field, text(in, field));
        }
        record.addProperty("account", account);
        list.add(record);
        return record;
    }

    private static JsonArray all(JsonArray list, String name, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement record : list) {
            // String.valueOf turns a null filter into "null", which never equals the null that
            // text() gives for an absent or JSON-null field, so a missing filter matches none of
            // those records.
            if (String.valueOf(value).equals(text(record.getAsJsonObject(), name))) {
                found.add(record);
            }
        }
        return found;
    }

    private static JsonObject find(JsonArray list, String name, String value) {
        JsonArray found = all(list, name, value);
        // Gives the first match in insertion order, or null when nothing matches.
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    private static String text(JsonObject in, String name) {
        JsonElement value = in.get(name);
        // JSON null counts as absent; a number comes back as its text, so a posted course_id of 2
        // reads as "2".
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * The outcome is carried only in the envelope's code: the HTTP status is always 200, and a
     * null data is written as JSON null.
     */
    private static void answer(HttpExchange exchange, int code, String message, JsonElement data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        envelope.add("data", data);
        StandInServer.send(exchange, 200, "application/json", envelope.toString());
    }
}
