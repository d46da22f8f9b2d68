/*
 * Acts as the process-wide configuration point and entry point. A lazily created singleton holds
 * the account credentials, the download and cache directories and the database service handles.
 * Native methods from the library loaded at class initialisation do the configuration, signing and
 * key downloads. Static helpers fetch the video info JSON, caching one entry for a minute, and
 * fetch playlist text with retries; an empty result is reported to analytics and the logcat is
 * dumped. The path-fix job needs both a download directory and a context, so whichever of
 * setDownloadDir and startService runs second schedules it.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.easefun.polyvsdk.database.answer.PolyvQuestionAnswerService;
import com.easefun.polyvsdk.database.progress.PolyvVideoProgressService;
import com.easefun.polyvsdk.database.question.QuestionDatabaseService;
import com.easefun.polyvsdk.database.video.VideoDatabaseService;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.server.AndroidService;
import com.easefun.polyvsdk.util.PathFixScheduler;
import com.easefun.polyvsdk.util.PolyvDnsUtil;
import com.easefun.polyvsdk.vo.PolyvVideoJSONVO;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PolyvSDKClient {
    private static final String TAG = PolyvSDKClient.class.getSimpleName();

    public static final String POLYV_ANDROID_SDK = "polyv-android-sdk2.0.6-20171023";

    public static final String POLYV_ANDROID_SDK_NAME = "polyv-android-sdk";

    public static final String POLYV_ANDROID_VERSION = "2.0.6-20171023";

    static {
        // Runs once, when the class is first used and before any native method here can be called;
        // if the library cannot be loaded, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("polyvModule");
    }

    /** 用户ID */
    private String userId = "";
    /** 数据主体写入命名空间的验证码token */
    private String writeToken = "";
    /** 数据主体读取命名空间的验证码token */
    private String readToken = "";

    /** 下载文件所在目录 */
    private File downloadDir = null;

    /** 下载缓存目录 */
    private File cacheDir = null;

    /** 服务监听端口 */
    private int port = 0;

    /** 开启验证 */
    private boolean sign = false;

    /** 是否开启服务 */
    private boolean serviceStart = true;

    /**
     * Each of these four handles stays null until initDatabaseService creates it, and the getters
     * below return whatever is stored here.
     */
    private VideoDatabaseService videoDBService = null;
    private PolyvVideoProgressService videoProgressService = null;
    private QuestionDatabaseService questionDBService = null;
    private PolyvQuestionAnswerService questionAnswerDBService = null;

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static PolyvSDKClient instance = null;

    /**
     * 设置多账号模式
     * */
    public boolean mutilAccount = false;

    private PolyvSDKClient() {
    }

    /**
     * Synchronized on the class, so concurrent first calls cannot build two instances; every later
     * call returns the same object.
     */
    public synchronized static PolyvSDKClient getInstance() {
        if (instance == null) instance = new PolyvSDKClient();
        return instance;
    }

    public void setConfig(String config) {
        // Passes a null context; the overload it reaches forwards to the native three-argument
        // form with fixed key and iv strings.
        setConfig(config, (Context) null);
    }

    /**
     * 参数配置
     */
    public void setConfig(String config, Context context) {
        setConfig(config, "YOUR_CONFIG_KEY", "YOUR_CONFIG_IV");
    }

    public void setConfig(String config, String key, String iv, Context context) {
        setConfig(config, key, iv);
    }

    public void setConfig(String userId, String secretKey, String readToken, String writeToken) {
        // If any of the four values is null or empty, the method returns without touching native
        // state or the stored fields, so earlier credentials stay in place.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(readToken)
                || TextUtils.isEmpty(writeToken)) return;
        // Native initialisation runs before the Java copies are updated, so getUserId and the
        // token getters change only after the native side has received the same values.
        initVideoSettings(userId, secretKey, readToken, writeToken);
        setUserId(userId);
        setReadtoken(readToken);
        setWritetoken(writeToken);
    }

    public void setConfig(String userId, String secretKey, String readToken, String writeToken, Context context) {
        setConfig(userId, secretKey, readToken, writeToken);
    }

    public native void setConfig(String config, String key, String iv);

    private native void initVideoSettings(String userId, String secretKey, String readToken, String writeToken);

    /**
     * These native signers return raw bytes; the public ToString wrappers below turn them into
     * strings.
     */
    private native byte[] getSign(String vid, String ts);

    private native byte[] getWebSign(String vid, String ts);

    private native byte[] getTokenSign(String stemp);

    private native byte[] getVideoPoolIdSign(String code);

    //下载入口
    public native int downloadKey(String vid, int bitrate);

    public native int download15xKey(String vid, int bitrate);

    public native int downloadKeyToPath(String vid, String path, int bitrate);

    public native int download15xKeyToPath(String vid, String path, int bitrate);

    /**
     * 生成签名字符串
     */
    public String getSignToString(String vid, String ts) {
        // Decodes the native bytes with the platform default charset; the other ToString helpers
        // do the same for their own signers.
        return new String(getSign(vid, ts));
    }

    /**
     * 生成签名字符串
     */
    public String getWebSignToString(String vid, String ts) {
        return new String(getWebSign(vid, ts));
    }

    /**
     * 生成token签名字符串
     */
    public String getTokenSignToString(String stemp) {
        return new String(getTokenSign(stemp));
    }

    /**
     * 获取videoPoolId的填充签名
     */
    public String getVideoPoolIdSignToString(String code) {
        return new String(getVideoPoolIdSign(code));
    }

    private Context context;
    /**
     * Holds the single cache entry for getVideoJson; a timestamp of 0 counts as empty.
     */
    private static class CachedVideoJson {
        private String videoId = "";
        private String body = "";
        private long timestamp = 0;
    }

    private static CachedVideoJson videoJsonCache = null;

    /**
     * Returns the video info JSON body for vid, or an empty string when fetching fails; only one
     * vid is cached at a time, in a static field shared by all callers.
     */
    public static String getVideoJson(String vid) {
        /** 先判断缓存是否有效 */
        if (videoJsonCache != null) {
            // The cached entry is dropped for any of three reasons: a zero timestamp, an age of 60
            // 000 ms or more, or a different vid. Example: cached at T for vid A, a call for A at
            // T+59 999 ms reuses it, while a call at T+60 000 ms or for vid B fetches again.
            if (videoJsonCache.timestamp == 0) {
                videoJsonCache = null;
            } else if (System.currentTimeMillis() - videoJsonCache.timestamp >= 60*1000) {
                // >= 1分钟，则清除缓存
                videoJsonCache = null;
            } else if (!videoJsonCache.videoId.equals(vid)) {
                // vid有变化
                videoJsonCache = null;
            }
        }

        String videoJsonStr = "";
        if (videoJsonCache != null) {
            videoJsonStr = videoJsonCache.body;
        }
        // An entry whose body is empty also lands here, so it never prevents a new fetch.
        if (TextUtils.isEmpty(videoJsonStr)) {
            ArrayList<String> host = new ArrayList<String>();
            ArrayList<String> ip = new ArrayList<String>();
            // The same host and ip lists go to the fetch and then to the log dump, so both calls
            // see the same lists.
            PolyvVideoJSONVO polyvVideoJSONVO = PolyvSDKUtil.getVideoJSONVO(vid, host, ip);
            // A failure is reported and logged but not cached, so the next call tries again.
            if (polyvVideoJSONVO == null) {
                String pid = PolyvSDKUtil.getPid();
                PolyvQOSAnalytics.error(pid, vid, "video_type_jni_get_video_json_empty", "", "", "", "",
                        PolyvQOSAnalytics.getQOSAnalyticsParam());
                PolyvLogFile.extractLogcat2File(pid, vid, host, ip);
                videoJsonStr = "";
            } else {
                // 更新videoJsonCache缓存
                videoJsonCache = new CachedVideoJson();
                videoJsonCache.videoId = vid;
                videoJsonCache.body = polyvVideoJSONVO.getBody();
                videoJsonCache.timestamp = System.currentTimeMillis();

                videoJsonStr = polyvVideoJSONVO.getBody();
            }
        }
        return videoJsonStr;
    }

    /** 下载m3u8文件并做ts地址的替换 */
    public static String downloadUrl(String url) {
        // These lists collect host and ip entries across all attempts for the failure log.
        ArrayList<String> host = new ArrayList<String>();
        ArrayList<String> ip = new ArrayList<String>();
        String result = "";
        // Makes up to three attempts and stops at the first non-empty response; each attempt
        // passes 10 * 1000 for both numeric arguments.
        for (int i=0; i < 3; i++) {
            result = PolyvSDKUtil.getUrl2String(url, 10 * 1000, 10 * 1000, host, ip);
            if (!TextUtils.isEmpty(result)) break;
        }
        // After three empty results the caller gets an empty string, and the failure goes to
        // analytics and the logcat dump; otherwise PolyvDnsUtil rewrites the segment addresses in
        // the playlist text before it is returned.
        if (TextUtils.isEmpty(result)) {
            String pid = PolyvSDKUtil.getPid();
            PolyvQOSAnalytics.error(pid, "", "video_type_jni_get_url_empty", "", "", url, "",
                    PolyvQOSAnalytics.getQOSAnalyticsParam());
            PolyvLogFile.extractLogcat2File(pid, "", host, ip);
        } else {
            // ts地址替换
            result = PolyvDnsUtil.tsReplaceInM3U8(result);
        }
        return result;
    }

    public File getCacheDir() {
        return this.cacheDir;
    }

    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public File getDownloadDir() {
        return this.downloadDir;
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
        // Requires a non-null directory; the native side receives its absolute path.
        setLocalPath(downloadDir.getAbsolutePath());

        // 设置缓存目录和路径
        cacheDir = new File(downloadDir.getAbsolutePath() + "/cache");
        // mkdir creates a single level, so the cache folder appears only when downloadDir already
        // exists.
        if (!cacheDir.exists()) cacheDir.mkdir();
        // Schedules the path fix if startService has already stored a context; otherwise
        // startService will schedule it later.
        applyCacheSettings();
    }

    /**
     * 视频下载附加资源目录
     * */
    public File getVideoDownloadExtraResourceDir(String videoId) {
        // Example: with download directory D and videoId abc, the result is D/extra/abc; the
        // directory is not created here.
        return new File(getDownloadDir(), "extra" + File.separator + videoId);
    }

    private native void setLocalPath(String localPath);

    @Deprecated
    public int getPort() {
        return this.port;
    }

    @Deprecated
    public void setPort(int port) {
        this.port = port;
    }

    public boolean isSign() {
        return this.sign;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    @Deprecated
    public boolean isServiceStart() {
        return this.serviceStart;
    }

    @Deprecated
    public void setServiceStart(boolean serviceStart) {
        this.serviceStart = serviceStart;
    }

    /**
     * Creates each missing database service once with the given context. Repeated calls keep the
     * existing objects, and the getters return null until this has run.
     */
    @Deprecated
    public synchronized void initDatabaseService(Context context) {
        Log.i(TAG, "initDatabaseService");

        if (this.videoDBService == null)
            this.videoDBService = new VideoDatabaseService(context);
        if (this.videoProgressService == null)
            this.videoProgressService = new PolyvVideoProgressService(context);
        if (this.questionDBService == null)
            this.questionDBService = new QuestionDatabaseService(context);
        if (this.questionAnswerDBService == null)
            this.questionAnswerDBService = new PolyvQuestionAnswerService(context);
    }

    public VideoDatabaseService getVideoDBService() {
        return this.videoDBService;
    }

    public PolyvVideoProgressService getVideoProgressService() {
        return this.videoProgressService;
    }

    public QuestionDatabaseService getQuestionDBService() {
        return this.questionDBService;
    }

    public PolyvQuestionAnswerService getQuestionAnswerDBService() {
        return this.questionAnswerDBService;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getReadtoken() {
        return this.readToken;
    }

    public void setReadtoken(String readToken) {
        this.readToken = readToken;
    }

    public String getWritetoken() {
        return this.writeToken;
    }

    public void setWritetoken(String writeToken) {
        this.writeToken = writeToken;
    }

    /**
     * 分页获取点播视频
     */
    public List<RestVO> getVideoList(int pageNum, int numPerPage) throws JSONException {
        // When signing is off, sign stays empty and is still appended to the URL.
        String sign = "";
        if (this.sign) {
            StringBuilder sb = new StringBuilder();
            // The signed text lists the parameters in alphabetical order with an empty catatree.
            // For pageNum 1 and numPerPage 20 it is catatree=&numPerPage=20&pageNum=1&readtoken=
            // followed by the read token, and that text is hashed with SHA-1.
            sb.append("catatree=&numPerPage=")
                    .append(numPerPage).append("&pageNum=").append(pageNum)
                    .append("&readtoken=").append(readToken);
            sign = PolyvSDKUtil.sha1(sb.toString());
        }

        StringBuilder sb = new StringBuilder();
        sb.append("http://v.polyv.net/uc/services/rest?method=getNewList&readtoken=").append(readToken)
                .append("&pageNum=").append(pageNum)
                .append("&numPerPage=").append(numPerPage)
                .append("&sign=").append(sign);
        // The request returns its body synchronously on the calling thread, and the conversion
        // below may throw JSONException to the caller.
        String json = PolyvSDKUtil.getUrl2String(sb.toString());
        return PolyvSDKUtil.convertJsonToRestVOList(json);
    }

    /**
     * 根据id删除视频
     */
    @Deprecated
    public boolean deleteVideo(String vid) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://v.polyv.net/uc/services/rest?method=delVideoById&writetoken=")
                .append(writeToken)
                .append("&vid=").append(vid);

        String json = PolyvSDKUtil.getUrl2String(sb.toString());
        try {
            int errorCode = PolyvSDKUtil.getErrorCodeFromJson(json);
            // Only an error code of exactly 0 counts as success; any other code, or JSON that
            // cannot be parsed, gives false.
            if (errorCode == 0) return true;
            else return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Deprecated
    public void startService(Context context) {
        startService(context, AndroidService.class);
    }

    @Deprecated
    public void startService(Context context, Class<? extends AndroidService> serviceClass) {
        Log.i(TAG, "startService");

        // applyCacheSettings needs this stored context to schedule the path fix.
        this.context = context;

        /** httpdns优化*/
        // 获取HttpDnsService对象
        if(this.httpDnsService == null){
            // The HttpDns service is built on the first call only and set to resolve hosts again
            // after network changes; later calls reuse it.
            this.httpDnsService = HttpDns.getService(context, "YOUR_HTTPDNS_ACCOUNT_ID");
            this.httpDnsService.setPreResolveAfterNetworkChanged(true);
        }
        applyCacheSettings();
    }

    @Deprecated
    public void stopService(Context context) {
        stopService(context, AndroidService.class);
    }

    @Deprecated
    public void stopService(Context context, Class<?> serviceClass) {
        // Stops the service through an explicit Intent that names serviceClass.
        context.stopService(new Intent(context, serviceClass));
    }

    private HttpDnsService httpDnsService = null;

    public void initSetting(Context context) {
        // Sets up the database services first, then the context and HttpDns through startService.
        initDatabaseService(context);
        startService(context);
    }

    public HttpDnsService getHttpDnsService(){
        return this.httpDnsService;
    }

    private void applyCacheSettings() {
        // Needs both a context and a download directory; it is called after setting either one, so
        // the second of the two setups triggers it.
        if (this.context != null && this.downloadDir != null) {
            PathFixScheduler.schedulePathFix(this.context);
        }
    }

    public void initCrashReport(Context context) {
        // Registers with Bugly crash reporting, then tags reports with the SDK identifier string.
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
        CrashReport.putUserData(context, "PolyvAndroidSDK", POLYV_ANDROID_SDK);
    }

    public void crashReportSetUserId(String userId) {
        CrashReport.setUserId(userId);
    }

    public static String md5(String text) {
        return PolyvSDKUtil.MD5(text);
    }

}
