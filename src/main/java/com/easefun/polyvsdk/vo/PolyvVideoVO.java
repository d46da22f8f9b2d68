/*
 * Holds one video's info, filled in one of two ways. fromJson creates an empty object through the
 * protected constructor and fills every field with readJson. The long public constructor sets only
 * eight fields and leaves the rest at their defaults. The list and map fields start as immutable
 * empties, so unset ones read as empty rather than null. The size getters turn a 1-based
 * definition number into a list index and return 0 when the number is out of range.
 */
package com.easefun.polyvsdk.vo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A video's info: its state, its playback and download addresses per definition (1 = lowest),
 * file sizes, cover, subtitles, teaser and adverts.
 */
public class PolyvVideoVO {
    /**
     * Only vid, status and df_num are required by readJson; every other field falls back to a
     * default when its key is missing.
     */
    private String vid;
    private int status;
    private int seed;
    private int fullmp4;
    /**
     * The default "0" matches the fallback readJson passes to optString, so both construction
     * paths agree when the key is absent.
     */
    private String keepsource = "0";
    private int dfNum;
    /**
     * These start as immutable empty collections, so writing to one obtained from a getter throws
     * until readJson replaces it with a mutable ArrayList.
     */
    private List<String> mp4 = Collections.emptyList();
    private List<String> hls = Collections.emptyList();
    private List<String> hls15X = Collections.emptyList();
    private List<String> packageUrl = Collections.emptyList();
    private List<Long> fileSize = Collections.emptyList();
    private List<Long> tsFileSize = Collections.emptyList();
    private long sourceFileSize;
    private String playSourceUrl = "";
    private String firstImage = "";
    private Map<String, String> videoSRT = Collections.emptyMap();
    private String teaserUrl = "";
    private int teaserShow;
    private int teaserTime;
    private Map<String, List<PolyvADMatterVO>> adMatterMap = Collections.emptyMap();
    private List<Long> cataTreeList = Collections.emptyList();
    private boolean interactiveVideo;
    private boolean outflow;
    private boolean timeoutflow;

    /**
     * Protected so that fromJson, and subclasses, can create an empty object and then call
     * readJson on it.
     */
    protected PolyvVideoVO() {
    }

    /**
     * Of all these parameters only eight are kept, and the rest are ignored. The status string
     * must hold a decimal integer, or parseInt throws NumberFormatException. filesizes and advert
     * are stored as given, without copying.
     */
    public PolyvVideoVO(int duration, String vid, String title,
                        String description, int width, int height,
                        int filesize, String snapshot, Map<String, String> playerHtml,
                        List<String> tags, List<PolyvResolutionVO> dimensions, int dimensionsValue,
                        String status, List<String> img, int seedId, boolean isMP4,
                        List<Long> filesizes, String roomHtml, String dispatchUrl, String m3u8Url, double ratio,
                        String createTime, ColorSettings playerColor, int dimension, boolean isHLS,
                        Map<String, List<PolyvADMatterVO>> advert, String mainHead, int beginAdvertNum,
                        int endAdvertNum, String profileImg, boolean CEAble, boolean auth_aes128,
                        int CEDefinition, List<Long> fileSizeCEs, String standardHlsUrl, long signVid,
                        String hlsKey, List<String> multi_pic, int displayScheme, String alertUrl,
                        List<String> ts, List<String> dfTs, String dfImg, String dfPrefix, long kbps,
                        long channelId) {
        this.vid = vid;
        this.status = Integer.parseInt(status);
        this.seed = seedId;
        // true becomes 1 and false becomes 0 in the int field.
        this.fullmp4 = isMP4 ? 1 : 0;
        this.fileSize = filesizes;
        this.firstImage = snapshot;
        this.dfNum = dimension;
        this.adMatterMap = advert;
    }

    /** Parses the video info JSON that the SDK fetches for a vid. */
    public static PolyvVideoVO fromJson(JSONObject json) throws JSONException {
        // readJson returns this, so the freshly filled object is returned directly.
        return new PolyvVideoVO().readJson(json);
    }

    /** Fills this from the video info JSON. */
    protected PolyvVideoVO readJson(JSONObject json) throws JSONException {
        // getString and getInt throw JSONException when a required key is missing or unreadable,
        // and then no object is returned. The opt readers below fall back to 0, false or an empty
        // string instead.
        this.vid = json.getString("vid");
        this.status = json.getInt("status");
        this.seed = json.optInt("seed");
        this.fullmp4 = json.optInt("fullmp4");
        this.keepsource = json.optString("keepsource", "0");
        this.dfNum = json.getInt("df_num");
        // A missing or non-array key makes optJSONArray return null, which strings and longs turn
        // into an empty mutable list.
        this.mp4 = strings(json.optJSONArray("mp4"));
        this.hls = strings(json.optJSONArray("hls"));
        this.hls15X = strings(json.optJSONArray("hls15x"));
        this.packageUrl = strings(json.optJSONArray("package_url"));
        this.fileSize = longs(json.optJSONArray("filesize"));
        this.tsFileSize = longs(json.optJSONArray("tsfilesize"));
        this.sourceFileSize = json.optLong("source_filesize");
        this.playSourceUrl = json.optString("play_source_url");
        this.firstImage = json.optString("first_image");
        this.teaserUrl = json.optString("teaser_url");
        this.teaserShow = json.optInt("teaser_show");
        this.teaserTime = json.optInt("teaser_time");
        this.cataTreeList = longs(json.optJSONArray("cata_tree"));
        this.interactiveVideo = json.optBoolean("interactive_video");
        this.outflow = json.optBoolean("outflow");
        this.timeoutflow = json.optBoolean("timeoutflow");
        // A new LinkedHashMap keeps entries in the order keys() yields them; a missing video_srt
        // object leaves the map empty.
        this.videoSRT = new LinkedHashMap<>();
        JSONObject srt = json.optJSONObject("video_srt");
        for (Iterator<String> keys = srt == null ? Collections.<String>emptyIterator() : srt.keys(); keys.hasNext(); ) {
            String key = keys.next();
            this.videoSRT.put(key, srt.getString(key));
        }
        // Each key of ad_matter is a position, and each value must be an array of advert objects,
        // or getJSONArray throws. For example, {"1":[a,b]} becomes "1" mapped to two
        // PolyvADMatterVO in array order.
        this.adMatterMap = new LinkedHashMap<>();
        JSONObject adverts = json.optJSONObject("ad_matter");
        for (Iterator<String> keys = adverts == null ? Collections.<String>emptyIterator() : adverts.keys(); keys.hasNext(); ) {
            String position = keys.next();
            JSONArray array = adverts.getJSONArray(position);
            List<PolyvADMatterVO> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(PolyvADMatterVO.fromJson(array.getJSONObject(i)));
            }
            this.adMatterMap.put(position, list);
        }
        return this;
    }

    /**
     * The index loop stops at once when array is null, so no separate null check is needed.
     */
    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static List<Long> longs(JSONArray array) throws JSONException {
        List<Long> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // getLong throws JSONException for an element it cannot read as a number, and that
            // aborts the whole readJson call.
            list.add(array.getLong(i));
        }
        return list;
    }

    public String getVid() {
        return vid;
    }

    /** 60 and above: ready to play and download. */
    public int getStatus() {
        return status;
    }

    public int getSeed() {
        return seed;
    }

    public int getFullmp4() {
        return fullmp4;
    }

    /** "1" when only the source file is kept. */
    public String getKeepsource() {
        return keepsource;
    }

    /** How many definitions the video has. */
    public int getDfNum() {
        return dfNum;
    }

    /**
     * Each list getter returns the stored list itself, not a copy, so changes made by a caller
     * show up in this object.
     */
    public List<String> getMp4() {
        return mp4;
    }

    public List<String> getHls() {
        return hls;
    }

    public List<String> getHls15X() {
        return hls15X;
    }

    /** The zip packages of the HLS copies, per definition. */
    public List<String> getPackageUrl() {
        return packageUrl;
    }

    /** Bytes of the mp4 of a definition (1 = lowest); 0 for a definition the video lacks. */
    public long getFileSize(int definition) {
        // Definition n reads index n - 1. With sizes [1000, 2000, 3000], definition 2 returns
        // 2000, while 0 or 4 returns 0 and never throws an index error.
        return definition < 1 || definition > fileSize.size() ? 0 : fileSize.get(definition - 1);
    }

    /** Bytes of all segments of a definition (1 = lowest); 0 for a definition the video lacks. */
    public long getTsFileSize(int definition) {
        // This works the same way as getFileSize but reads the tsfilesize list, which only
        // readJson fills; objects from the long constructor return 0 for every definition.
        return definition < 1 || definition > tsFileSize.size() ? 0 : tsFileSize.get(definition - 1);
    }

    public long getSourceFileSize() {
        return sourceFileSize;
    }

    public String getPlaySourceUrl() {
        return playSourceUrl;
    }

    public String getFirstImage() {
        return firstImage;
    }

    /** Subtitle file addresses by language name. */
    public Map<String, String> getVideoSRT() {
        return videoSRT;
    }

    public String getTeaserUrl() {
        return teaserUrl;
    }

    public int getTeaserShow() {
        return teaserShow;
    }

    public int getTeaserTime() {
        return teaserTime;
    }

    /** Adverts by position: "1" before, "2" on pause, "3" after the video. */
    public Map<String, List<PolyvADMatterVO>> getAdMatterMap() {
        // The returned map is the one stored, in readJson's key order; the long constructor may
        // instead hold whatever map was passed in.
        return adMatterMap;
    }

    /** The ids of the video's category and its parents. */
    public List<Long> getCataTreeList() {
        return cataTreeList;
    }

    /** Whether the video asks questions while it plays. */
    public boolean isInteractiveVideo() {
        return interactiveVideo;
    }

    /** Whether the account's traffic is used up. */
    public boolean isOutflow() {
        return outflow;
    }

    /** Whether the account's time has run out. */
    public boolean isTimeoutflow() {
        return timeoutflow;
    }
}
