package com.easefun.polyvsdk;

import android.app.AppOpsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.util.Log;

import com.easefun.polyvsdk.vo.PolyvVideoJSONVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK helpers: ids, HTTP requests to text, files, hashes, exception text and the video info
 * request.
 */
public class PolyvSDKUtil {
    private static final String TAG = PolyvSDKUtil.class.getSimpleName();

    /** Where the video info JSON of a vid is served. */
    private static final String VIDEO_JSON_URL = "http://v.vod-service.example/videojson/%s.json";

    /** A vid: the video pool id, an underscore and one more letter or digit. */
    private static final Pattern VIDEO_ID = Pattern.compile("^[0-9a-zA-Z]+_[0-9a-zA-Z]$");
    /** A local video name: the video pool id, an underscore and a one-digit bitrate. */
    private static final Pattern VIDEO_POOL_BITRATE_ID = Pattern.compile("^[0-9a-zA-Z]+_[0-9]$");

    private static final Random random = new Random();

    public static boolean validateVideoId(String vid) {
        return vid != null && VIDEO_ID.matcher(vid).matches();
    }

    public static boolean validateVideoPoolBitrateId(String videoPoolBitrateId) {
        return videoPoolBitrateId != null && VIDEO_POOL_BITRATE_ID.matcher(videoPoolBitrateId).matches();
    }

    /** A new id for one playback or download, used to tie its reports together. */
    public static String getPid() {
        return System.currentTimeMillis() + "X" + (1000000 + random.nextInt(9000000));
    }

    /** "/abc_1_0.ts" gives "abc_1": the segment's name less its "_index.ts". */
    public static String getVpidFromTsUrl(String tsUrl) {
        String name = tsUrl.substring(tsUrl.lastIndexOf('/') + 1);
        int index = name.lastIndexOf('_');
        return index == -1 ? name : name.substring(0, index);
    }

    public static String getUrl2String(String url) {
        return getUrl2String(url, 10 * 1000, 10 * 1000, null, null);
    }

    /**
     * GETs url as UTF-8 text; "" when it fails, which adds the failure to errors and the url with
     * the address its host resolved to to clues (either list may be null).
     */
    public static String getUrl2String(String url, int connectTimeout, int readTimeout, List<String> errors,
                                       List<String> clues) {
        return request(url, null, "UTF-8", connectTimeout, readTimeout, errors, clues);
    }

    /** POSTs the form params in charset; the answer as text, "" when it fails. */
    public static String postUrl2String(String url, String params, String charset, int connectTimeout,
                                        int readTimeout, List<String> errors) {
        return request(url, params, charset, connectTimeout, readTimeout, errors, null);
    }

    private static String request(String url, String params, String charset, int connectTimeout, int readTimeout,
                                  List<String> errors, List<String> clues) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.addRequestProperty("User-Agent", PolyvSDKClient.POLYV_ANDROID_SDK);
            if (params != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(params.getBytes(charset));
                }
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("response code " + code + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(readAll(in), charset);
            }
        } catch (Exception e) {
            Log.e(TAG, getExceptionFullMessage(e, -1));
            if (errors != null) {
                errors.add(getExceptionFullMessage(e));
            }
            if (clues != null) {
                clues.add(url + " " + resolve(url));
            }
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String resolve(String url) {
        try {
            return InetAddress.getByName(new URL(url).getHost()).getHostAddress();
        } catch (IOException e) {
            return "unresolved";
        }
    }

    /** The rest of a stream's bytes. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The response's headers, the first value of each, by name in any case (as HTTP has them). */
    public static Map<String, String> getHttpResponseHeader(HttpURLConnection conn) {
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
            if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                headers.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        return headers;
    }

    /** The file's text, or "" when it cannot be read. */
    public static String getFile2String(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, getExceptionFullMessage(e, -1));
            return "";
        }
    }

    public static boolean writeFile(File file, String text) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e(TAG, getExceptionFullMessage(e, -1));
            return false;
        }
    }

    public static String MD5(String text) {
        return hash("MD5", text);
    }

    public static String sha1(String text) {
        return hash("SHA-1", text);
    }

    private static String hash(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getExceptionFullMessage(Throwable e) {
        return getExceptionFullMessage(e, -1);
    }

    /** The exception's stack trace as text, cut to maxLength characters unless that is -1. */
    public static String getExceptionFullMessage(Throwable e, int maxLength) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        String message = writer.toString();
        return maxLength < 0 || message.length() <= maxLength ? message : message.substring(0, maxLength);
    }

    public static boolean isImageUrl(String url) {
        return url != null && url.toLowerCase(Locale.US).matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)(\\?.*)?");
    }

    public static boolean isVideoUrl(String url) {
        return url != null && url.toLowerCase(Locale.US).matches(".*\\.(mp4|m3u8|flv|3gp|mov)(\\?.*)?");
    }

    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the user lets the app write to external storage. */
    public static boolean checkOpWriteExternalStorage(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps == null || appOps.checkOpNoThrow(AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** The "error" field of a REST answer: 0 for success. */
    public static int getErrorCodeFromJson(String json) throws JSONException {
        return new JSONObject(json).getInt("error");
    }

    /** The videos of a REST list answer. */
    public static List<RestVO> convertJsonToRestVOList(String json) throws JSONException {
        JSONArray data = new JSONObject(json).getJSONArray("data");
        List<RestVO> list = new ArrayList<>(data.length());
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            list.add(new RestVO(item.getString("vid"), item.optString("title"), item.optString("duration")));
        }
        return list;
    }

    /**
     * Fetches and parses the video info of vid (three tries); null when it cannot be had, with the
     * reasons in errors and clues.
     */
    public static PolyvVideoJSONVO getVideoJSONVO(String vid, List<String> errors, List<String> clues) {
        String url = String.format(VIDEO_JSON_URL, vid);
        for (int i = 0; i < 3; i++) {
            String body = getUrl2String(url, 10 * 1000, 10 * 1000, errors, clues);
            if (body.isEmpty()) {
                continue;
            }
            try {
                return new PolyvVideoJSONVO(PolyvVideoVO.fromJson(new JSONObject(body)), body);
            } catch (JSONException e) {
                if (errors != null) {
                    errors.add(getExceptionFullMessage(e));
                }
                return null;
            }
        }
        return null;
    }
}
