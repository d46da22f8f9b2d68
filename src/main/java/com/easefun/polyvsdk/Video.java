/*
 * Deprecated subclass of PolyvVideoVO that keeps older type names. The nested Player, Resolution
 * and ADMatter classes only forward their constructor arguments to ColorSettings,
 * PolyvResolutionVO and PolyvADMatterVO, and OnVideoLoaded adds nothing to
 * PolyvVideoVOLoadedListener. A Video comes either from fromJson, which fills an empty instance
 * from a JSON object, or from the public constructors, which pass every field to the superclass.
 * The shorter constructor supplies a channel id of 0.
 */
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.ColorSettings;
import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.easefun.polyvsdk.vo.PolyvResolutionVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.easefun.polyvsdk.vo.listener.PolyvVideoVOLoadedListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

@Deprecated
public class Video extends PolyvVideoVO {

    /**
     * getName returns the string a speed is known by, and getHlsSpeedType maps that string back to
     * the constant.
     */
    @Deprecated
    public enum HlsSpeedType {
        SPEED_1X("1x"),
        SPEED_1_5X("15x");
        private final String name;

        private HlsSpeedType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Matches exactly and case-sensitively against each constant's name; any other string,
         * including null, gives null, so callers must handle a missing result. Example: "15x" maps
         * to SPEED_1_5X, while "1.5x" maps to null.
         */
        public static HlsSpeedType getHlsSpeedType(String name) {
            if (SPEED_1X.getName().equals(name)) {
                return SPEED_1X;
            }
            if (SPEED_1_5X.getName().equals(name)) {
                return SPEED_1_5X;
            }
            return null;
        }
    }

    /**
     * Empty extension, so a listener written against this name is still a
     * PolyvVideoVOLoadedListener.
     */
    @Deprecated
    public interface OnVideoLoaded extends PolyvVideoVOLoadedListener {

    }
    /**
     * 播放器界面配置类
     * */
    @Deprecated
    public static class Player extends ColorSettings {
        public Player(String bodyColor, String wordsColor, String wordsUnselectedColor) {
            super(bodyColor, wordsColor, wordsUnselectedColor);
        }
    }

    /**
     * 分辨率信息类
     * */
    @Deprecated
    public static class Resolution extends PolyvResolutionVO {
        public Resolution(int width, int height) {
            super(width, height);
        }
    }

    /**
     * 动态广告素材类
     * */
    @Deprecated
    public static class ADMatter extends PolyvADMatterVO {
        public ADMatter(String muid, int duration, String image, int width, int height, long finishTime, String link, String text, int seek) {
            super(muid, duration, image, width, height, finishTime, link, text, seek);
        }
    }

    /**
     * Only fromJson uses this empty form, and it fills the fields right afterwards.
     */
    private Video() {
    }

    /** Parses the video info JSON into the video the player keeps. */
    public static Video fromJson(JSONObject json) throws JSONException {
        // Starts from the empty private constructor, and the inherited readJson then fills the
        // fields; if that throws JSONException, no Video is returned.
        Video video = new Video();
        video.readJson(json);
        return video;
    }

    public Video (int duration, String vid, String title,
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
                  List<String> ts, List<String> dfTs, String dfImg, String dfPrefix, long kbps) {
        // Takes the same fields as the full constructor, with channelId fixed at 0L. The argument
        // order must stay identical to the delegated call, since many neighbouring parameters
        // share a type and a swap would still compile.
        this(duration, vid, title, description, width, height, filesize, snapshot, playerHtml,
                tags, dimensions, dimensionsValue, status, img, seedId, isMP4, filesizes, roomHtml,
                dispatchUrl, m3u8Url, ratio, createTime, playerColor, dimension, isHLS, advert,
                mainHead, beginAdvertNum, endAdvertNum, profileImg, CEAble, auth_aes128,
                CEDefinition, fileSizeCEs, standardHlsUrl, signVid, hlsKey, multi_pic, displayScheme,
                alertUrl, ts, dfTs, dfImg, dfPrefix, kbps, 0L);
    }

    public Video(int duration, String vid, String title,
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
        // Forwards every argument, in declared order, to PolyvVideoVO.
        super(duration, vid, title, description, width, height, filesize, snapshot, playerHtml,
                tags, dimensions, dimensionsValue, status, img, seedId, isMP4, filesizes, roomHtml,
                dispatchUrl, m3u8Url, ratio, createTime, playerColor, dimension, isHLS, advert,
                mainHead, beginAdvertNum, endAdvertNum, profileImg, CEAble, auth_aes128,
                CEDefinition, fileSizeCEs, standardHlsUrl, signVid, hlsKey, multi_pic, displayScheme,
                alertUrl, ts, dfTs, dfImg, dfPrefix, kbps, channelId);
    }
}
