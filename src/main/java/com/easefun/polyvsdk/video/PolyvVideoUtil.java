/*
 * Finds downloaded copies of a video in the SDK download directory, fetches a play token from a
 * remote service, and reports playback failures and viewing statistics over HTTP. For local
 * playback, loadLocalVideo first asks validateVideo for a single-file download and otherwise asks
 * validateM3U8Video, which uses getTSFileList to check the HLS playlist, its segments and its key.
 * getLocalM3U8Uri repeats the same path choice to return the playlist path. Local names are built
 * from the part of vid before an underscore, plus "_" and the duration. Every statistics report
 * goes through sendHttpRequest, which queues GET requests on one shared single-thread executor.
 */
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.vo.PlayTokenResponse;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频加载相关辅助类
 */
public class PolyvVideoUtil {

    private static final String TAG = PolyvVideoUtil.class.getSimpleName();

    /**
     * Shared by every sendHttpRequest call. Its one worker thread sends reports strictly in the
     * order they were queued, so a slow or hanging request delays all later ones by up to its
     * timeouts.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * 验证m3u8类型的视频是否下载完成:<br/>
     * 包括m3u8视频文件以及相应的key，ts文件是否下载完成
     *
     * @param vid        视频id
     * @param duration
     * @return 1：下载完成，2：目录错误，3：m3u8文件内容为空，
     * 4：ts文件数为0，5：ts文件下载未完成，6：加密视频的key文件下载未完成
     */
    public static int validateM3U8Video(String vid, int duration) {
        // Delegates with 1x speed. The playlist and key are therefore looked for first in the
        // per-video subdirectory and then directly in the download directory.
        return validateM3U8Video(vid, duration, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * 验证m3u8类型的视频是否下载完成:<br/>
     * 包括m3u8视频文件以及相应的key，ts文件是否下载完成
     *
     * @param vid        视频id
     * @param duration
     * @param hlsSpeed
     * @return 1：下载完成，2：目录错误，3：m3u8文件内容为空，
     * 4：ts文件数为0，5：ts文件下载未完成，6：加密视频的key文件下载未完成
     */
    @Deprecated
    public static int validateM3U8Video(String vid, int duration, Video.HlsSpeedType hlsSpeed) {
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        // A missing download directory and an invalid vid return M3U8_FILE_NOT_FOUND, the same
        // code as an absent playlist, so callers see all three as "no local copy".
        if (dir == null || !dir.isDirectory()
                || !PolyvSDKUtil.validateVideoId(vid)) {
            return PolyvValidateM3U8VideoReturnType.M3U8_FILE_NOT_FOUND;
        }
        // vid must contain an underscore here, because lastIndexOf returns -1 otherwise and
        // substring(0, -1) throws. For example, vid abc_1 with duration 30 gives vName abc and the
        // new-layout path <downloadDir>/abc_30/abc_30.m3u8.
        String vName = vid.substring(0, vid.lastIndexOf("_"));
        String vPath = dir.getAbsolutePath();

        StringBuilder sb = new StringBuilder();
        sb.append(vPath);
        sb.append(File.separator);
        sb.append(vName);
        sb.append("_");
        sb.append(duration);
        sb.append(File.separator);
        sb.append(vName);
        sb.append("_");
        sb.append(duration);
        sb.append(".m3u8");
        File m3u8 = new File(sb.toString());
        // The older layout keeps the playlist directly in the download directory. It is prefixed
        // with the speed name and an underscore only for 1.5x, whose copy is kept only there (the
        // new-layout file is the 1x one).
        if (hlsSpeed == Video.HlsSpeedType.SPEED_1_5X || !m3u8.exists()){
            // 判断老版本的m3u8文件
            sb.delete(0,sb.length());
            sb.append(vPath);
            sb.append(File.separator);
            if (hlsSpeed == Video.HlsSpeedType.SPEED_1_5X){
                sb.append(hlsSpeed.getName()).append("_");
            }
            sb.append(vName);
            sb.append("_");
            sb.append(duration);
            sb.append(".m3u8");
            m3u8 = new File(sb.toString());
        }
        // Only the last chosen path is checked. For 1.5x the new-layout file is never consulted,
        // and for 1x the old-layout path is checked only when the new one is absent.
        if (!m3u8.exists()) {
            return PolyvValidateM3U8VideoReturnType.M3U8_FILE_NOT_FOUND;
        }
        // TextUtils.isEmpty treats both null and "" as empty, so an unreadable file and a
        // zero-length file both give M3U8_FILE_CONTENT_EMPTY.
        String m3u8Content = PolyvSDKUtil.getFile2String(m3u8);
        if (TextUtils.isEmpty(m3u8Content)) {
            return PolyvValidateM3U8VideoReturnType.M3U8_FILE_CONTENT_EMPTY;
        }
        // 验证ts文件
        List<String> tsFileList = getTSFileList(m3u8Content, vid, duration, hlsSpeed);
        if (tsFileList.isEmpty()) {
            return PolyvValidateM3U8VideoReturnType.M3U8_TS_LIST_EMPTY;
        }
        // Stops at the first missing segment. Segments are checked only for existence, not for
        // size or content, so a partly written segment still counts as present.
        for (String tsFilePath : tsFileList) {
            if (!new File(tsFilePath).exists()) {
                return PolyvValidateM3U8VideoReturnType.M3U8_TS_FILE_NOT_FOUND;
            }
        }
        // 验证key文件
        if (m3u8Content.contains("EXT-X-KEY")) {
            sb.delete(0,sb.length());
            sb.append(vPath);
            sb.append(File.separator);
            sb.append(vName);
            sb.append("_");
            sb.append(duration);
            sb.append(File.separator);
            sb.append(vName);
            sb.append("_");
            sb.append(duration);
            sb.append(".key");
            File key = new File(sb.toString());
            // The key lookup does not depend on which layout held the playlist, so a new-layout
            // playlist can pair with an old-layout key. A 1.5x key is kept only in the old layout.
            if (hlsSpeed == Video.HlsSpeedType.SPEED_1_5X || !key.exists()){
                // 判断老版本的key文件
                sb.delete(0,sb.length());
                sb.append(vPath);
                sb.append(File.separator);
                if (hlsSpeed == Video.HlsSpeedType.SPEED_1_5X){
                    sb.append(hlsSpeed.getName()).append("_");
                }
                sb.append(vName);
                sb.append("_");
                sb.append(duration);
                sb.append(".key");
                key = new File(sb.toString());
            }
            if (!key.exists()) {
                return PolyvValidateM3U8VideoReturnType.M3U8_KEY_FILE_NOT_FOUND;
            }
        }
        // Reached only when the playlist, at least one segment, every listed segment and, for
        // encrypted playlists, the key all exist.
        return PolyvValidateM3U8VideoReturnType.M3U8_CORRECT;
    }

    /**
     * Each regex match ends at the last ".ts" on its line, because "." does not cross line breaks
     * and ".*" is greedy. The match starts at the beginning of that line, so any text before the
     * segment name is kept. A name without vName + "/" is placed under the vName subdirectory.
     * With vid abc_1 and duration 30, "seg0.ts" and "abc_30/seg0.ts" both give
     * <dir>/abc_30/seg0.ts. With 1.5x, "seg0.ts" gives <dir>/<speedName>_abc_30/seg0.ts.
     */
    private static List<String> getTSFileList(String m3u8Content, String vid, int duration, Video.HlsSpeedType hlsSpeed) {
        Matcher matcher = Pattern.compile(".*\\.ts").matcher(m3u8Content);
        // Cuts vid at the first underscore, while the other methods cut at the last one. Both give
        // the same vName when vid has exactly one underscore.
        String vName = vid.substring(0, vid.indexOf("_"));
        vName = vName + "_" + duration;
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        // The only caller has already checked that the download directory exists, so
        // getDownloadDir is not null-checked here.
        String vPath = client.getDownloadDir().getAbsolutePath();
        List<String> tsFileList = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            String relat = matcher.group();
            sb.delete(0, sb.length());
            sb.append(vPath);
            sb.append(File.separator);
            if (hlsSpeed == Video.HlsSpeedType.SPEED_1_5X){
                sb.append(hlsSpeed.getName()).append("_");
            }
            // The test is on the text alone: a reference that contains vName + "/" anywhere is
            // appended as it stands after the download directory (and the speed prefix).
            if (!relat.contains(vName + "/")) {
                sb.append(vName);
                sb.append(File.separator);
            }
            sb.append(relat);
            tsFileList.add(sb.toString());
        }
        return tsFileList;
    }

    /**
     * 验证mp4类型的视频是否下载完成
     *
     * @param vid
     * @param duration
     * @return 非null：返回由“音质”参数指定的音质的视频文件，否则，为null
     */
    public static File validateMP4Video(String vid, int duration) {
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        File videoFile = null;// 视频文件
        if (dir == null || !dir.isDirectory()
                || !PolyvSDKUtil.validateVideoId(vid)) {
            return videoFile;
        }
        // Only <downloadDir>/<vName>_<duration>.mp4 is considered. The method returns null for a
        // missing directory, an invalid vid or an absent file.
        String vName = vid.substring(0, vid.lastIndexOf("_"));
        String vPath = dir.getAbsolutePath();
        File temp = new File(vPath + File.separator + vName + "_" + duration
                + ".mp4");
        if (temp.exists()) {
            videoFile = temp;
        }
        return videoFile;
    }

    /**
     * 根据vid 取得已下载完成的视频文件
     *
     * @param vid 待验证的视频vid
     * @param duration
     * @return 返回相应的音质的“已下载完成”状态的视频文件，否则返回null
     */
    public static File validateVideo(String vid, int duration) {
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        File videoFile = null;// 视频文件
        if (dir == null || !dir.isDirectory()
                || !PolyvSDKUtil.validateVideoId(vid)) {
            return videoFile;
        }
        // listFiles returns null on an I/O error. That case and an empty directory both return
        // null without scanning.
        File[] fileList = dir.listFiles();
        if (fileList == null || fileList.length == 0) {
            return videoFile;
        }
        String vName = vid.substring(0, vid.lastIndexOf("_"));
        // 遍历下载目录的所有文件
        String comp = vName + "_" + duration;
        // Returns the first plain file, in listFiles order, whose name before the last dot equals
        // vName_duration and whose extension is not m3u8, key or json. With vid abc_1 and duration
        // 30, abc_30.mp4 matches, while abc_30.m3u8 and a dotless abc_30 do not. Any other
        // extension is accepted, not only mp4.
        for (File file : fileList) {// file为目录时continue
            if (file.isDirectory()) {
                continue;
            }
            String fileName = file.getName();
            // Dotless names are skipped here and are the only names validateTmpVideo accepts, so
            // the two methods never return the same file.
            if (!fileName.contains(".")) {// tmp文件时continue
                continue;
            }
            int index = fileName.lastIndexOf(".");
            String ext = fileName.substring(index + 1);
            if (!"m3u8".equals(ext) && !"key".equals(ext) && !"json".equals(ext)
                    && comp.equals(fileName.substring(0, index))) {
                videoFile = file;
                break;
            }
        }
        return videoFile;
    }

    /**
     * 根据vid 取得未下载完成的视频文件，下载失败的视频文件
     *
     * @param vid 待验证的视频vid
     * @param duration
     * @return 返回相应的音质的文件，否则返回null
     */
    public static File validateTmpVideo(String vid, int duration) {
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        File videoFile = null;// 视频文件
        if (dir == null || !dir.isDirectory()
                || !PolyvSDKUtil.validateVideoId(vid)) {
            return videoFile;
        }
        File[] fileList = dir.listFiles();
        if (fileList == null || fileList.length == 0) {
            return videoFile;
        }
        String vName = vid.substring(0, vid.lastIndexOf("_"));
        // 遍历下载目录的所有文件
        String comp = vName + "_" + duration;
        for (File file : fileList) {// file为目录时continue
            if (file.isDirectory()) {
                continue;
            }
            String fileName = file.getName();
            // The opposite filter to validateVideo: only names without any dot are considered.
            if (fileName.contains(".")) {// 非tmp文件时continue
                continue;
            }
            // The match must be exact. For vid abc_1 and duration 30 only a file named abc_30
            // qualifies, and abc_30.mp4 or abc_300 do not.
            if (comp.equals(fileName)) {
                videoFile = file;
                break;
            }
        }
        return videoFile;
    }

    /**
     * 加载本地视频数据
     *
     * @param vid
     * @param duration
     * @return 返回码：<br/>
     * 1 - 返回本地视频路径，该路径为文件的绝对路径 <br/>
     * 2 - 本地没有该音质的视频 <br/>
     * 3 - 本地视频文件错误
     */
    static CodeMessage loadLocalVideo(String vid, int duration, Video.HlsSpeedType hlsSpeed) {
        CodeMessage message;
        // A matching single file wins over an HLS copy, and the HLS check runs only when
        // validateVideo returns null. Files named .m3u8, .key or .json and all subdirectories are
        // skipped there, so an HLS download alone never satisfies this first check.
        File mp4File = PolyvVideoUtil.validateVideo(vid, duration);
        if (mp4File != null) {
            message = new CodeMessage(CodeMessage.LOCAL_VIDEO_PATH, getLocalMP4Uri(mp4File));
        } else {
            int valM3U8Status = PolyvVideoUtil.validateM3U8Video(vid, duration, hlsSpeed);
            // Only M3U8_FILE_NOT_FOUND maps to NO_LOCAL_VIDEO, and it also covers a missing
            // directory or invalid vid. Every other code, including any not listed, becomes
            // LOCAL_VIDEO_ERROR with a null path.
            switch (valM3U8Status) {
                case PolyvValidateM3U8VideoReturnType.M3U8_CORRECT:
                    message = new CodeMessage(CodeMessage.LOCAL_VIDEO_PATH, getLocalM3U8Uri(vid, duration, hlsSpeed));
                    break;
                case PolyvValidateM3U8VideoReturnType.M3U8_FILE_NOT_FOUND:// 没有该音质的视频
                    message = new CodeMessage(CodeMessage.NO_LOCAL_VIDEO, null);
                    break;
                case PolyvValidateM3U8VideoReturnType.M3U8_FILE_CONTENT_EMPTY:// m3u8文件错误
                case PolyvValidateM3U8VideoReturnType.M3U8_TS_LIST_EMPTY:// 没有ts文件描述文件列表
                case PolyvValidateM3U8VideoReturnType.M3U8_TS_FILE_NOT_FOUND:// 没有对应的ts文件
                case PolyvValidateM3U8VideoReturnType.M3U8_KEY_FILE_NOT_FOUND:// 加密视频KEY文件错误
                default:// 其它未知错误
                    message = new CodeMessage(CodeMessage.LOCAL_VIDEO_ERROR, null);
                    break;
            }
        }
        return message;
    }

    private static String getLocalMP4Uri(File mp4File) {
        return mp4File.getAbsolutePath();
    }

    /**
     * Repeats the playlist-path choice of validateM3U8Video, so the returned path is the one that
     * was just validated; the two must change together. Its only caller invokes it after
     * M3U8_CORRECT, when the download directory is known to exist.
     */
    private static String getLocalM3U8Uri(String vid, int duration, Video.HlsSpeedType hlsSpeed) {
        String vName = vid.substring(0, vid.lastIndexOf("_"));

        StringBuilder sb = new StringBuilder();
        sb.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath());
        sb.append(File.separator);
        sb.append(vName);
        sb.append("_");
        sb.append(duration);
        sb.append(File.separator);
        sb.append(vName);
        sb.append("_");
        sb.append(duration);
        sb.append(".m3u8");
        File mu3u8 = new File(sb.toString());
        if (hlsSpeed == Video.HlsSpeedType.SPEED_1_5X || !mu3u8.exists()){
            // 判断老版本的m3u8文件
            sb.delete(0,sb.length());
            sb.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath());
            sb.append(File.separator);
            if (hlsSpeed == Video.HlsSpeedType.SPEED_1_5X){
                sb.append(hlsSpeed.getName()).append("_");
            }
            sb.append(vName);
            sb.append("_");
            sb.append(duration);
            sb.append(".m3u8");
            mu3u8 = new File(sb.toString());
        }
        return mu3u8.getAbsolutePath();
    }

    /**
     * 从网络请求token码<br/>
     * 说明：https请求失败时改用http请求，均失败返回null
     *
     * @param vid
     * @param viewerId
     * @param viewerName
     * @param extraParams
     * @param ts
     * @param internalExceptionList
     * @return
     */
    static PlayTokenResponse requestToken(String vid, String viewerId, String viewerName, String extraParams, long ts, ArrayList<String> internalExceptionList) {
        // The https and http rounds share internalExceptionList, so it collects notes from up to
        // six requests, three per endpoint.
        String userId = PolyvSDKClient.getInstance().getUserId();
        PlayTokenResponse response = getToken("https://hls.vod-service.example/service/v1/token", userId, vid, viewerId, viewerName, extraParams, ts, internalExceptionList);
        // A null from the https round, after all three of its attempts, starts the same three
        // attempts over plain http with identical parameters and the same ts.
        if (response == null) {
            response = getToken("http://hls.vod-service.example/service/v1/token", userId, vid, viewerId, viewerName, extraParams, ts, internalExceptionList);
        }
        return response;
    }

    private static PlayTokenResponse getToken(String tokenUrl, String userId, String vid, String viewerId, String viewerName, String extraParams, long ts, ArrayList<String> internal) {
        // Makes up to three POST attempts. A null or empty reply, unparsable JSON, a non-200 code,
        // a missing data object or an empty token each move on to the next attempt. The first
        // response that carries a non-empty token is returned, and null is returned after the
        // third failure.
        int tryTime = 3;
        StringBuilder signParam = new StringBuilder();
        StringBuilder postParams = new StringBuilder();
        while (tryTime-- > 0) {
            signParam.delete(0, signParam.length());
            if (!TextUtils.isEmpty(extraParams)) {
                // The signed text joins each field name and its raw value with no separators, in
                // alphabetical order of names, and leaves out empty optional fields. For ts 5,
                // userId u, vid x_1 and viewerId v it is ts5userIduvideoIdx_1viewerIdv, which
                // getTokenSignToString turns into the sign, then upper-cased.
                signParam.append("extraParams").append(extraParams);
            }
            signParam.append("ts").append(ts).append("userId").append(userId).append("videoId").append(vid);
            if (!TextUtils.isEmpty(viewerId)) {
                signParam.append("viewerId").append(viewerId);
            }
            if (!TextUtils.isEmpty(viewerName)) {
                signParam.append("viewerName").append(viewerName);
            }
            String sign = PolyvSDKClient.getInstance().getTokenSignToString(signParam.toString()).toUpperCase();
            postParams.delete(0, postParams.length());
            // The body does not have to follow the sign order, only carry the same fields, encoded
            // so that the server reads back the signed values.
            postParams.append("userId=").append(userId).append("&videoId=").append(vid).append("&ts=").append(ts);
            if (!TextUtils.isEmpty(viewerName)) {
                postParams.append("&viewerName=").append(Uri.encode(viewerName));
            }
            if (!TextUtils.isEmpty(extraParams)) {
                postParams.append("&extraParams=").append(Uri.encode(extraParams));
            }
            if (!TextUtils.isEmpty(viewerId)) {
                postParams.append("&viewerId=").append(Uri.encode(viewerId));
            }
            // userId, videoId, ts and sign are appended without URL encoding, while viewerName,
            // extraParams and viewerId go through Uri.encode.
            postParams.append("&sign=").append(sign);
            String data = PolyvSDKUtil.postUrl2String(tokenUrl, postParams.toString(), "UTF-8", 10000, 10000, internal);
            // An empty or null reply goes straight to the next attempt without adding anything to
            // internal here.
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                } catch (JSONException e) {
                    if (internal != null) {
                        internal.add(PolyvSDKUtil.getExceptionFullMessage(e));
                    }
                    // A reply that is not a JSON object uses up one attempt, like any other
                    // failure.
                    continue;
                }
                // A missing code reads as 0 and is handled like any other non-200 code: its
                // message is recorded and the loop retries.
                int code = jsonObject.optInt("code", 0);
                if (code != 200) {
                    if (internal != null) {
                        internal.add(String.format(Locale.getDefault(), "error code is %d, message is %s", code, jsonObject.optString("message", "")));
                    }
                } else {
                    PlayTokenResponse response = PlayTokenResponse.fromJson(jsonObject);
                    if (response.getData() == null) {
                        Log.e(TAG, "token data vo is null");
                        if (internal != null) {
                            internal.add("token data vo is null");
                        }
                    } else if (TextUtils.isEmpty(response.getData().getToken())) {
                        if (internal != null) {
                            internal.add("token value is null");
                        }
                    } else {
                        return response;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @return 视频的分类(1：正常视频，4：原画，2：仅有mp4，3：仅有flv)
     */
    static int getVideoType(PolyvVideoVO video) {
        // Checks run in order. keepsource "1" gives 4 whatever seed and fullmp4 are. Then seed 0
        // with fullmp4 0 gives 1, seed 0 with fullmp4 1 gives 2, and seed 1 or fullmp4 1 gives 3.
        // For example, seed 1 with fullmp4 0 gives 3, while seed 2 with fullmp4 0 matches no
        // branch and keeps the default 1.
        int videoType = 1;
        if ("1".equals(video.getKeepsource())) {
            videoType = 4;
        } else if (video.getSeed() == 0 && video.getFullmp4() == 0) {
            videoType = 1;
        } else if (video.getSeed() == 0 && video.getFullmp4() == 1) {
            videoType = 2;
        } else if (video.getSeed() == 1 || video.getFullmp4() == 1) {
            videoType = 3;
        }
        return videoType;
    }

    /**
     * 视频m3u8播放异常发送日志统计
     *
     * @param context
     * @param videoVO
     * @param bitRate
     * @param frameworkErr
     * @param implErr
     * @param errorDesc
     */
    static void playerErrorM3U8Statistics(String pid, Context context, PolyvVideoVO videoVO, PolyvBitRate bitRate, Video.HlsSpeedType hlsSpeed, int frameworkErr, int implErr, String errorDesc) {
        if (videoVO == null) {
            return;
        }
        int bitRateNum;
        // bitRateNum is a zero-based index into the URL lists. Automatic uses the first entry, and
        // a requested rate above the video's dfNum is capped to the last one. For example, rate
        // num 3 with dfNum 2 gives index 1, and rate num 1 gives index 0.
        if (bitRate == PolyvBitRate.ziDong) {// 自动
            bitRateNum = 0;
        } else if (bitRate.getNum() > videoVO.getDfNum()) {
            bitRateNum = videoVO.getDfNum() - 1;
        } else {
            bitRateNum = bitRate.getNum() - 1;
        }
        String m3u8Path = "";
        // For 1.5x, a list no longer than the index leaves the path empty. A speed with no case
        // here also leaves it empty, which leads to the short report below.
        switch (hlsSpeed) {
            // 统计当前播放m3u8时的播放路径
            case SPEED_1X:
                m3u8Path = videoVO.getHls().get(bitRateNum);
                break;
            case SPEED_1_5X:
                if (videoVO.getHls15X().size() > bitRateNum) {
                    m3u8Path = videoVO.getHls15X().get(bitRateNum);
                }
                break;
        }
        // With no path to probe, one QOS error event is sent on the calling thread, carrying both
        // error codes and the speed name, and no thread is started.
        if (TextUtils.isEmpty(m3u8Path)) {
            PolyvQOSAnalytics.error(pid, videoVO.getVid(), "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), String.format("m3u8 statistics path is null impl_err:%d framework_err:%d speed:%s", implErr, frameworkErr, hlsSpeed.getName()), errorDesc);
            return;
        }

        final String vid = videoVO.getVid();
        final String m3u8PathTmp = m3u8Path;
        // The network probes run on a new thread for each call, so the caller returns at once. In
        // order, the thread parses the URL, checks that the SDK service is started, pings the
        // host, fetches the playlist, downloads its first absolute segment, then sends the summary
        // and a QOS error event.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URI uri;
                try {
                    uri = new URI(m3u8PathTmp);
                } catch (URISyntaxException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    PolyvQOSAnalytics.error(pid, vid, "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), String.format("%s implErr[%d] frameworkErr[%d]", errorDesc, implErr, frameworkErr), String.format("statistics m3u8 path error:%s", m3u8PathTmp));
                    return;
                }

                // Without the SDK service started, only the QOS error is reported, and the ping,
                // the fetches and the summary report are all skipped.
                if (!PolyvSDKClient.getInstance().isServiceStart()) {
                    PolyvQOSAnalytics.error(pid, vid, "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), String.format("%s implErr[%d] frameworkErr[%d]", errorDesc, implErr, frameworkErr), "service not start");
                    return;
                }

                Process p = null;
                String host = uri.getHost();
                try {
                    // exec splits the command on whitespace. A URI without a host makes the target
                    // the literal text null, and ping's own output then records the failure.
                    String cmd = "ping -c 1 " + host;
                    p = Runtime.getRuntime().exec(cmd);
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }

                // Collects the summary: each probe appends one bracketed part, and the whole text
                // is URL-encoded into a single report at the end.
                StringBuilder sb = new StringBuilder();
                if (p == null) {
                    sb.append("[ping error]");
                } else {
                    ReadableByteChannel in = null;
                    WritableByteChannel out = null;
                    ByteArrayOutputStream arrayOut = null;
                    InputStream inputStream = null;
                    // Reads ping's stderr to end of stream before reading stdout, so this blocks
                    // until ping closes its error pipe. The bracket is appended even when stderr
                    // is empty, giving "[ping error msg=]".
                    try {
                        inputStream = p.getErrorStream();
                        in = Channels.newChannel(inputStream);
                        arrayOut = new ByteArrayOutputStream();
                        out = Channels.newChannel(arrayOut);
                        ByteBuffer buffer = ByteBuffer.allocate(4096);
                        while ((in.read(buffer)) != -1) {
                            buffer.flip();
                            out.write(buffer);
                            buffer.clear();
                        }
                        buffer.clear();
                        String data = arrayOut.toString();
                        // Keeps each captured text to at most 130 characters, because the summary
                        // ends up in a URL query. For example, 200 characters of ping output
                        // become their first 130.
                        if (data.length() > 130) {
                            data = data.substring(0, 130);
                        }
                        sb.append("[ping error msg=").append(data).append("]");
                    } catch (Exception e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e1) {
                            }
                        }
                        if (arrayOut != null) {
                            try {
                                arrayOut.close();
                            } catch (IOException e1) {
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e1) {
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e1) {
                            }
                        }
                    }

                    try {
                        // The same stream variables are reused for stdout after the first block
                        // has closed them. The captured text is appended in plain brackets.
                        inputStream = p.getInputStream();
                        in = Channels.newChannel(inputStream);
                        arrayOut = new ByteArrayOutputStream();
                        out = Channels.newChannel(arrayOut);
                        ByteBuffer buffer = ByteBuffer.allocate(4096);
                        while ((in.read(buffer)) != -1) {
                            buffer.flip();
                            out.write(buffer);
                            buffer.clear();
                        }
                        buffer.clear();

                        String data = arrayOut.toString();
                        if (data.length() > 130) {
                            data = data.substring(0, 130);
                        }
                        sb.append("[").append(data).append("]");
                    } catch (Exception e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e1) {
                            }
                        }
                        if (arrayOut != null) {
                            try {
                                arrayOut.close();
                            } catch (IOException e1) {
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e1) {
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e1) {
                            }
                        }
                    }
                }

                // 请求m3u8并统计
                int responseCode = 0;
                String resultString = "";
                // substring from the last slash keeps that slash, so a path ending in /b_1.m3u8
                // adds "[req=/b_1.m3u8,". The bracket is closed only by a successful timing; on
                // failure it stays open.
                sb.append("[").append("req=").append(m3u8PathTmp.substring(m3u8PathTmp.lastIndexOf("/"))).append(",");
                ReadableByteChannel in = null;
                WritableByteChannel out = null;
                ByteArrayOutputStream arrayOut = null;
                InputStream inputStream = null;
                HttpURLConnection conn = null;
                try {
                    long sTime = System.currentTimeMillis();
                    URL url = new URL(m3u8PathTmp);
                    conn = (HttpURLConnection) url.openConnection();
                    // 30 seconds to connect and 45 seconds to read the playlist. The measured time
                    // covers connecting, the status line and the whole body.
                    conn.setConnectTimeout(30 * 1000);
                    conn.setReadTimeout(45 * 1000);
                    conn.setRequestMethod("GET");
                    conn.connect();

                    // The status is recorded before the body is read. For a 4xx or 5xx status,
                    // HttpURLConnection's getInputStream throws, so the code is logged and the
                    // catch path runs.
                    responseCode = conn.getResponseCode();
                    sb.append("res=").append(responseCode).append(",");

                    inputStream = conn.getInputStream();
                    in = Channels.newChannel(inputStream);
                    arrayOut = new ByteArrayOutputStream();
                    out = Channels.newChannel(arrayOut);
                    ByteBuffer buffer = ByteBuffer.allocate(4096);
                    while ((in.read(buffer)) != -1) {
                        buffer.flip();
                        out.write(buffer);
                        buffer.clear();
                    }
                    buffer.clear();

                    long eTime = System.currentTimeMillis();
                    long subTime = eTime - sTime;
                    sb.append("time=").append(subTime).append("ms]");

                    byte[] result = arrayOut.toByteArray();
                    // resultString stays empty on any failure above, which selects the "[m3u8 is
                    // empty]" branch below.
                    resultString = new String(result, "UTF-8");
                } catch (Exception e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));

                    StringBuilder stringBuilder = new StringBuilder();
                    // A separate report carrying the exception text is queued right away, on top
                    // of the summary report sent at the end.
                    stringBuilder.append("http://stats.vod-service.example/test_event").append("?pid=").append(pid).append("&vid=").append(vid).append("&desc=").append(PolyvSDKUtil.getExceptionFullMessage(e));
                    sendHttpRequest(stringBuilder.toString());
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e1) {
                        }
                    }
                    if (arrayOut != null) {
                        try {
                            arrayOut.close();
                        } catch (IOException e1) {
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e1) {
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                if (!TextUtils.isEmpty(resultString)) {// 请求ts并统计
                    String tsUrl = "";
                    Pattern pattern = Pattern.compile("http://.*ts");
                    Matcher matcher = pattern.matcher(resultString);
                    if (matcher.find()) {
                        tsUrl = matcher.group();
                    }
                    if (!TextUtils.isEmpty(tsUrl)) {
                        // tsName keeps its leading slash. java.io.File resolves it inside the
                        // app's files directory, replacing any earlier file of that name, and the
                        // downloaded segment stays there.
                        String tsName = tsUrl.substring(tsUrl.lastIndexOf("/"), tsUrl.length());
                        File filesDir = context.getFilesDir();
                        File file = new File(filesDir, tsName);
                        if (file.exists()) {
                            file.delete();
                        }

                        FileChannel fc = null;
                        FileOutputStream fos = null;
                        ReadableByteChannel inTs = null;
                        InputStream inputStreamTs = null;
                        sb.append("[").append("req=").append(tsUrl.substring(tsUrl.lastIndexOf("/"))).append(",");
                        try {
                            long sTime = System.currentTimeMillis();
                            URL url = new URL(tsUrl);
                            // The playlist connection variable is reused. The read timeout is 120
                            // seconds because a whole segment is read, and the time recorded
                            // covers the full download to disk.
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setConnectTimeout(30 * 1000);
                            conn.setReadTimeout(120 * 1000);
                            conn.setRequestMethod("GET");
                            conn.connect();

                            // Overwrites the playlist status, so responseCode now holds the
                            // segment's status.
                            responseCode = conn.getResponseCode();
                            sb.append("res=").append(responseCode).append(",");

                            inputStreamTs = conn.getInputStream();
                            inTs = Channels.newChannel(inputStreamTs);
                            fos = new FileOutputStream(file);
                            fc = fos.getChannel();

                            ByteBuffer buffer = ByteBuffer.allocate(4096);
                            while ((inTs.read(buffer)) != -1) {
                                buffer.flip();
                                fc.write(buffer);
                                buffer.clear();
                            }
                            buffer.clear();

                            long eTime = System.currentTimeMillis();
                            long subTime = eTime - sTime;
                            sb.append("time=").append(subTime).append("ms]");
                        } catch (Exception e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));

                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("http://stats.vod-service.example/test_event").append("?pid=").append(pid).append("&vid=").append(vid).append("&desc=").append(PolyvSDKUtil.getExceptionFullMessage(e));
                            sendHttpRequest(stringBuilder.toString());
                        } finally {
                            if (fc != null) {
                                try {
                                    fc.close();
                                } catch (IOException e1) {
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e1) {
                                }
                            }
                            if (inTs != null) {
                                try {
                                    inTs.close();
                                } catch (IOException e1) {
                                }
                            }
                            if (inputStreamTs != null) {
                                try {
                                    inputStreamTs.close();
                                } catch (IOException e) {
                                }
                            }
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    } else {
                        sb.append("[not ts url]");
                    }
                } else {
                    sb.append("[").append("m3u8 is empty").append("]");
                }

                String finalStr = "url encoder error";
                try {
                    // URL-encoding lets the bracketed summary travel as the desc value. The fixed
                    // fallback text is sent only if UTF-8 were unsupported, and every Java
                    // platform must support UTF-8.
                    finalStr = URLEncoder.encode(sb.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("http://stats.vod-service.example/test_event").append("?pid=").append(pid).append("&vid=").append(vid).append("&desc=").append(finalStr);
                sendHttpRequest(stringBuilder.toString());

                Log.i(TAG, sb.toString());
                // Sent after the summary has been queued. implErr, frameworkErr and errorDesc go
                // as separate values here, while the early exits join them into one formatted
                // string.
                PolyvQOSAnalytics.error(pid, vid, "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), String.valueOf(implErr), String.valueOf(frameworkErr), errorDesc);
            }
        }).start();

    }

    /**
     * 视频mp4播放异常发送日志统计
     *
     * @param context
     * @param videoVO
     * @param bitRate
     * @param frameworkErr
     * @param implErr
     * @param errorDesc
     */
    static void playerErrorMP4Statistics(String pid, Context context, PolyvVideoVO videoVO, PolyvBitRate bitRate, int frameworkErr, int implErr, String errorDesc) {
        if (videoVO == null) {
            return;
        }
        String mp4Path = "";
        if (bitRate == PolyvBitRate.ziDong) {// 自动
            // Automatic uses the first MP4 URL. Otherwise the index is capped as in the HLS
            // variant: rate num 3 with dfNum 2 gives index 1.
            mp4Path = videoVO.getMp4().get(0);
        } else {
            int bitRateNum = bitRate.getNum() > videoVO.getDfNum() ? videoVO.getDfNum() - 1 : bitRate.getNum() - 1;
            mp4Path = videoVO.getMp4().get(bitRateNum);
        }
        final String vid = videoVO.getVid();
        final String mp4PathTmp = mp4Path;
        // Runs the same steps as the HLS variant except the service check and the HTTP fetches.
        // Only the ping output is gathered, under a summary that starts with "MP4".
        new Thread(new Runnable() {
            @Override
            public void run() {
                URI uri;
                try {
                    uri = new URI(mp4PathTmp);
                } catch (URISyntaxException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    PolyvQOSAnalytics.error(pid, vid, "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), String.format("%s implErr[%d] frameworkErr[%d]", errorDesc, implErr, frameworkErr), String.format("statistics mp4 path error:%s", mp4PathTmp));
                    return;
                }

                Process p = null;
                String host = uri.getHost();
                try {
                    String cmd = "ping -c 1 " + host;
                    p = Runtime.getRuntime().exec(cmd);
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }

                StringBuilder sb = new StringBuilder();
                sb.append("MP4");
                if (p == null) {
                    sb.append("[ping error]");
                } else {
                    ReadableByteChannel in = null;
                    WritableByteChannel out = null;
                    ByteArrayOutputStream arrayOut = null;
                    InputStream inputStream = null;
                    try {
                        inputStream = p.getErrorStream();
                        in = Channels.newChannel(inputStream);
                        arrayOut = new ByteArrayOutputStream();
                        out = Channels.newChannel(arrayOut);
                        ByteBuffer buffer = ByteBuffer.allocate(4096);
                        while ((in.read(buffer)) != -1) {
                            buffer.flip();
                            out.write(buffer);
                            buffer.clear();
                        }
                        buffer.clear();
                        String data = arrayOut.toString();
                        if (data.length() > 130) {
                            data = data.substring(0, 130);
                        }
                        sb.append("[ping error msg=").append(data).append("]");
                    } catch (Exception e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e1) {
                            }
                        }
                        if (arrayOut != null) {
                            try {
                                arrayOut.close();
                            } catch (IOException e1) {
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e1) {
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e1) {
                            }
                        }
                    }

                    try {
                        inputStream = p.getInputStream();
                        in = Channels.newChannel(inputStream);
                        arrayOut = new ByteArrayOutputStream();
                        out = Channels.newChannel(arrayOut);
                        ByteBuffer buffer = ByteBuffer.allocate(4096);
                        while ((in.read(buffer)) != -1) {
                            buffer.flip();
                            out.write(buffer);
                            buffer.clear();
                        }
                        buffer.clear();

                        String data = arrayOut.toString();
                        if (data.length() > 130) {
                            data = data.substring(0, 130);
                        }
                        sb.append("[").append(data).append("]");
                    } catch (Exception e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e1) {
                            }
                        }
                        if (arrayOut != null) {
                            try {
                                arrayOut.close();
                            } catch (IOException e1) {
                            }
                        }
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e1) {
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e1) {
                            }
                        }
                    }
                }

                String finalStr = "url encoder error";
                try {
                    finalStr = URLEncoder.encode(sb.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("http://stats.vod-service.example/test_event").append("?pid=").append(pid).append("&vid=").append(vid).append("&desc=").append(finalStr);
                sendHttpRequest(stringBuilder.toString());

                Log.i(TAG, sb.toString());
                PolyvQOSAnalytics.error(pid, vid, "video_type_on_error_listener", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), String.valueOf(implErr), String.valueOf(frameworkErr), errorDesc);
            }
        }).start();
    }

    /**
     * 需求量统计
     */
    static void statDemand(String pid, String vid, long flow, int pd, int sd, int cts, int duration, String uid, String viewLogParam1, String viewLogParam2, String viewLogParam3, String viewLogParam4, String viewLogParam5) {
        // The sign is the MD5 of a fixed prefix followed by pid, vid, flow, pd and cts, with no
        // separators. For pid p, vid v, flow 10, pd 5 and cts 3 the hashed text is the prefix plus
        // pv1053. sd, duration and the parameters are not signed.
        StringBuilder sb = new StringBuilder();
        sb.append("YOUR_SIGN_SALT").append(pid).append(vid).append(flow).append(pd).append(cts);
        String md5 = PolyvSDKUtil.MD5(sb.toString());
        StringBuilder stringBuilder = new StringBuilder();
        // uid and viewLogParam1 to 5 are Base64 encoded. Empty values pass through unchanged, and a
        // null value is appended as the text "null".
        stringBuilder.append("http://stats.vod-service.example/v1/view").append("?pid=").append(pid).append("&uid=").append(PolyvSDKClient.getInstance().getUserId()).append("&vid=").append(vid).append("&flow=").append(flow).append("&pd=").append(pd).append("&sd=").append(sd).append("&cts=").append(cts).append("&duration=").append(duration).append("&href=").append("").append("&pn=").append("vod-android-sdk").append("&pv=").append("2.0.6-20171023").append("&sign=").append(md5).append("&sid=").append(base64Encoder(uid)).append("&param1=").append(base64Encoder(viewLogParam1)).append("&param2=").append(base64Encoder(viewLogParam2)).append("&param3=").append(base64Encoder(viewLogParam3)).append("&param4=").append(base64Encoder(viewLogParam4)).append("&param5=").append(base64Encoder(viewLogParam5));
        // The uid query value is the SDK client's user id, while the uid argument is sent Base64
        // encoded as sid. The request is only queued, so this returns before anything is sent.
        sendHttpRequest(stringBuilder.toString());
    }

    private static String base64Encoder(String string) {
        String target = string;
        if (!TextUtils.isEmpty(string)) {
            // Uses the platform default charset and NO_WRAP, so no line breaks enter the URL. The
            // result may contain +, / and =, which are appended as they are.
            target = Base64.encodeToString(string.getBytes(), Base64.NO_WRAP);
        }
        return target;
    }

    private static void sendHttpRequest(final String urlPath) {
        // Runs on the shared single-thread executor, so reports go out one at a time in submission
        // order. Only the response code is logged; failures are logged and dropped, with no retry.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(urlPath);
                    conn = (HttpURLConnection) url.openConnection();
                    // 10 seconds each to connect and to read, so one unreachable server holds up
                    // the queue for at most about 20 seconds per request.
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    conn.setRequestMethod("GET");
                    conn.addRequestProperty("User-Agent", "vod-android-sdk2.0.6-20171023");
                    conn.connect();
                    int code = conn.getResponseCode();
                    Log.d(TAG, urlPath + " responseCode = " + code);
                } catch (Exception e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

}
