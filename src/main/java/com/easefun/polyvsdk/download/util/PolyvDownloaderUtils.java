/*
 * Removes downloaded video files and their database records, and scans a download directory to
 * report which videos are complete or incomplete. deleteVideo validates the id, the bitrate and
 * the download directory. It then deletes the per-bitrate files through deleteVideoFiles and the
 * extra-resource directory, and removes the question and video rows only after all of that
 * succeeds. getDownloadDirVideoList walks the top level of a directory, turns each "vid_bitrate"
 * name into an id and bitrate with parseVideoIdentity, and classifies it. deleteDir is the
 * recursive remover shared by both paths and by deleteDownloaderDir.
 */
package com.easefun.polyvsdk.download.util;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.download.constant.PolyvDeleteVideoResult;
import com.easefun.polyvsdk.download.constant.PolyvDownloaderVideoStatus;
import com.easefun.polyvsdk.download.vo.PolyvDownloaderVideoVO;
import com.easefun.polyvsdk.video.PolyvVideoUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载工具类
 */
public class PolyvDownloaderUtils {
    /**
     * 删除自动码率的视频
     *
     * @param videoId 视频id
     * @return {@link PolyvDeleteVideoResult}
     */
    public static int deleteVideo(String videoId) {
        // The automatic bitrate makes the two-argument overload sweep every bitrate from the
        // minimum to the maximum.
        return deleteVideo(videoId, PolyvBitRate.ziDong.getNum());
    }

    /**
     * 删除对应视频码率的视频
     *
     * @param videoId 视频id
     * @param bitRate 对应码率
     * @return {@link PolyvDeleteVideoResult}
     */
    public static int deleteVideo(String videoId, int bitRate) {
        // Checks run in a fixed order: id, then bitrate, then download directory. The first
        // failing check decides the returned code, and nothing is deleted until all three pass.
        if (!PolyvSDKUtil.validateVideoId(videoId)) {
            return PolyvDeleteVideoResult.VIDEO_ID_ERROR;
        }

        PolyvBitRate polyvBitRate = PolyvBitRate.getBitRate(bitRate);
        if (polyvBitRate == null) {
            return PolyvDeleteVideoResult.BITRATE_ERROR;
        }

        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            return PolyvDeleteVideoResult.DOWNLOADER_DIR_NULL;
        }

        if (polyvBitRate == PolyvBitRate.ziDong) {
            int start = PolyvBitRate.getMinBitRate().getNum();
            int end = PolyvBitRate.getMaxBitRate().getNum();
            // Bounds are inclusive. The loop stops at the first bitrate whose files can't be
            // removed, so lower bitrates already deleted stay deleted while the database rows are
            // kept.
            for (int i = start; i <= end; i++) {
                if (!deleteVideoFiles(videoId, i)) {
                    return PolyvDeleteVideoResult.DELETE_VIDEO_FILE_FAIL;
                }
            }
        } else {
            if (!deleteVideoFiles(videoId, bitRate)) {
                return PolyvDeleteVideoResult.DELETE_VIDEO_FILE_FAIL;
            }
        }

        //删除视频附加信息
        if (!deleteDir(PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(videoId))) {
            return PolyvDeleteVideoResult.DELETE_VIDEO_FILE_FAIL;
        }

        // Database rows are removed only after every file step above succeeded, because any
        // earlier failure returns before this point.
        PolyvSDKClient.getInstance().getQuestionDBService().deleteQuestionByVid(videoId);
        PolyvSDKClient.getInstance().getVideoDBService().deleteVideo(videoId);
        return PolyvDeleteVideoResult.DELETE_VIDEO_SUCCESS;
    }

    /**
     * 删除对应视频码率的文件
     *
     * @param videoId 视频id
     * @param bitRate 对应码率
     * @return true:删除成功，false:删除失败
     */
    private static boolean deleteVideoFiles(String videoId, int bitRate) {
        String downloadDirPath = PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath();
        // The video id must contain an underscore, since lastIndexOf would return -1 and
        // substring(0, -1) would throw. For videoId "abc_a" and bitRate 2, vid is "abc" and the
        // paths below become "abc_2.m3u8", "abc_2.key" and so on, with the 1.5x variants prefixed
        // by the speed name and an underscore.
        int videoTypeIndex = videoId.lastIndexOf("_");
        String vid = videoId.substring(0, videoTypeIndex);

        //删除下载目录中的文件（可能存在）
        //1.删除视频码率对应的m3u8文件
        String m3u8FilePath = downloadDirPath + File.separator + vid + "_" + bitRate + ".m3u8";
        File m3u8File = new File(m3u8FilePath);
        // A missing file is not a failure. Only a file that exists and refuses deletion makes the
        // method return false, which leaves the later files in place.
        if (m3u8File.exists() && !m3u8File.delete()) {
            return false;
        }
        //2.删除视频倍速（1.5倍速）码率对应的m3u8文件
        String speedM3u8FilePath = downloadDirPath + File.separator + Video.HlsSpeedType.SPEED_1_5X.getName() + "_" + vid + "_" + bitRate + ".m3u8";
        File speedM3u8File = new File(speedM3u8FilePath);
        if (speedM3u8File.exists() && !speedM3u8File.delete()) {
            return false;
        }
        //3.删除视频码率对应的key文件
        String keyFilePath = downloadDirPath + File.separator + vid + "_" + bitRate + ".key";
        File keyFile = new File(keyFilePath);
        if (keyFile.exists() && !keyFile.delete()) {
            return false;
        }
        //4.删除视频倍速（1.5倍速）码率对应的key文件
        String speedKeyFilePath = downloadDirPath + File.separator + Video.HlsSpeedType.SPEED_1_5X.getName() + "_" + vid + "_" + bitRate + ".key";
        File speedKeyFile = new File(speedKeyFilePath);
        if (speedKeyFile.exists() && !speedKeyFile.delete()) {
            return false;
        }
        //5.删除视频码率对应的json文件
        String jsonFilePath = downloadDirPath + File.separator + vid + "_" + bitRate + ".json";
        File jsonFile = new File(jsonFilePath);
        if (jsonFile.exists() && !jsonFile.delete()) {
            return false;
        }
        //6.删除视频倍速（1.5倍速）码率对应的json文件
        String speedJsonFilePath = downloadDirPath + File.separator + Video.HlsSpeedType.SPEED_1_5X.getName() + "_" + vid + "_" + bitRate + ".json";
        File speedJsonFile = new File(speedJsonFilePath);
        if (speedJsonFile.exists() && !speedJsonFile.delete()) {
            return false;
        }
        //7.删除视频码率对应的mp4文件
        String mp4FilePath = downloadDirPath + File.separator + vid + "_" + bitRate + ".mp4";
        File mp4File = new File(mp4FilePath);
        if (mp4File.exists() && !mp4File.delete()) {
            return false;
        }
        //8.删除视频码率对应的视频切片文件
        String videoFilePath = downloadDirPath + File.separator + vid + "_" + bitRate;
        File videoFile = new File(videoFilePath);
        if (videoFile.exists()) {
            // The segment path may be a directory of slices or a single file, so each shape uses
            // its own delete call.
            if (videoFile.isDirectory()) {
                boolean delete = deleteDir(videoFile);
                if (!delete) {
                    return false;
                }
            } else {
                boolean delete = videoFile.delete();
                if (!delete) {
                    return false;
                }
            }
        }
        //9.再次删除视频码率对应的视频切片文件（与第8步路径相同）
        String speedVideoFilePath = downloadDirPath + File.separator + vid + "_" + bitRate;
        File speedVideoFile = new File(speedVideoFilePath);
        if (speedVideoFile.exists()) {
            if (speedVideoFile.isDirectory()) {
                boolean delete = deleteDir(speedVideoFile);
                if (!delete) {
                    return false;
                }
            } else {
                boolean delete = speedVideoFile.delete();
                if (!delete) {
                    return false;
                }
            }
        }
        //删除校验得到的视频文件
        File file = PolyvVideoUtil.validateVideo(videoId, bitRate);
        if (file != null) {
            if (!file.delete()) {
                return false;
            }
        }
        //删除视频倍速（1.5倍速）码率对应的目录
        String rootDir = downloadDirPath + File.separator + Video.HlsSpeedType.SPEED_1_5X.getName() + "_" + vid + "_" + bitRate;
        File downloadDir = new File(rootDir);
        // deleteDir returns true when the path doesn't exist, so an absent 1.5x directory still
        // counts as success.
        return deleteDir(downloadDir);
    }

    /**
     * 获取该项目目录中记录的视频状况列表
     */
    public static ArrayList<PolyvDownloaderVideoVO> getDownloadDirVideoList() {
        PolyvSDKClient sdk = PolyvSDKClient.getInstance();
        File rootDir = sdk.getDownloadDir();
        // A null download directory is handled by the overload, which returns an empty list.
        return getDownloadDirVideoList(rootDir);
    }

    /**
     * 获取该目录中记录的视频状况列表
     */
    public static ArrayList<PolyvDownloaderVideoVO> getDownloadDirVideoList(File rootDir) {
        if (rootDir == null) {//没有下载目录就返回空集合
            return new ArrayList<>();
        }
        // Each empty-input case returns a fresh empty list rather than null, so callers can
        // iterate the result directly.
        if (!rootDir.isDirectory() || !rootDir.exists()) {
            return new ArrayList<>();
        }
        File[] files = rootDir.listFiles();
        if (files == null || files.length == 0) {
            return new ArrayList<>();
        }

        ArrayList<PolyvDownloaderVideoVO> vos = new ArrayList<PolyvDownloaderVideoVO>();
        VideoIdentity videoIdentityObj;
        for (File file : files) {
            //查看m3u8视频是否下载完好
            if (file.isDirectory()) {
                // Directories named "vid_bitrate" hold m3u8 segments. Names that fail validation
                // are skipped, so parseVideoIdentity only sees well-formed names.
                String videoIdentity = file.getName();
                if (!PolyvSDKUtil.validateVideoPoolBitrateId(videoIdentity)) {
                    continue;
                }
                videoIdentityObj = parseVideoIdentity(videoIdentity);
                int status = PolyvVideoUtil.validateM3U8Video(videoIdentityObj.getVideoId(), videoIdentityObj.getBitrate());
                // Status 1 is listed as correct and statuses 3 to 6 as incomplete. Any other
                // status adds nothing here, though the final pass below still lists such a
                // directory as incomplete.
                switch (status) { //正确的下载视频
                    case PolyvDownloaderVideoStatus.VIDEO_CORRECT:
                        vos.add(new PolyvDownloaderVideoVO(videoIdentityObj.getVideoId(), videoIdentityObj.getBitrate(), PolyvDownloaderVideoStatus.VIDEO_CORRECT));
                        break;
                    case 3: //不存在或者不完好的下载视频
                    case 4:
                    case 5:
                    case 6:
                        vos.add(new PolyvDownloaderVideoVO(videoIdentityObj.getVideoId(), videoIdentityObj.getBitrate(), PolyvDownloaderVideoStatus.VIDEO_INCOMPLETE));
                        break;
                    default:
                        break;
                }
                continue;
            }

            String videoName = file.getName();
            //过滤key文件和json文件
            if (videoName.endsWith(".key") || videoName.endsWith(".json")) {
                continue;
            }
            //m3u8文件名都是videoDBId_bitrate.m3u8的格式，这里要把.m3u8后缀去掉
            int suffixIndex = videoName.lastIndexOf(".");
            // Only the last extension is stripped, so "abc_2.m3u8" becomes "abc_2", and a name
            // with no dot is kept whole.
            String videoIdentity = (suffixIndex != -1) ? videoName.substring(0, suffixIndex) : videoName;
            if (!PolyvSDKUtil.validateVideoPoolBitrateId(videoIdentity)) {
                continue;
            }

            videoIdentityObj = parseVideoIdentity(videoIdentity);

            //存在临时文件的视频为不完整的下载视频
            if (!videoName.contains(".") && PolyvVideoUtil.validateTmpVideo(videoIdentityObj.getVideoId(), videoIdentityObj.getBitrate()) != null) {
                vos.add(new PolyvDownloaderVideoVO(videoIdentityObj.getVideoId(), videoIdentityObj.getBitrate(), PolyvDownloaderVideoStatus.VIDEO_INCOMPLETE));
                continue;
            }

            //查看m3u8视频是否下载完好
            if (videoName.endsWith(".m3u8")) {
                // A playlist beside its segment directory was listed with that directory above.
                if (new File(rootDir, videoIdentity).isDirectory()) {
                    continue;
                }
                // A playlist with no segment directory beside it is classified with the same
                // status mapping as the directory case above.
                int status = PolyvVideoUtil.validateM3U8Video(videoIdentityObj.getVideoId(), videoIdentityObj.getBitrate());
                switch (status) { //正确的下载视频
                    case PolyvDownloaderVideoStatus.VIDEO_CORRECT:
                        vos.add(new PolyvDownloaderVideoVO(videoIdentityObj.getVideoId(), videoIdentityObj.getBitrate(), PolyvDownloaderVideoStatus.VIDEO_CORRECT));
                        break;
                    case 3: //不存在或者不完好的下载视频
                    case 4:
                    case 5:
                    case 6:
                        vos.add(new PolyvDownloaderVideoVO(videoIdentityObj.getVideoId(), videoIdentityObj.getBitrate(), PolyvDownloaderVideoStatus.VIDEO_INCOMPLETE));
                        break;
                    default:
                        break;
                }
                continue;
            }
            //查看mp4视频是否下载完好
            if (videoName.endsWith(".mp4")) {
                // An mp4 is listed only when validateMP4Video finds it; otherwise it is left out
                // entirely rather than marked incomplete.
                if (PolyvVideoUtil.validateMP4Video(videoIdentityObj.getVideoId(), videoIdentityObj.getBitrate()) != null) {
                    vos.add(new PolyvDownloaderVideoVO(videoIdentityObj.getVideoId(), videoIdentityObj.getBitrate(), PolyvDownloaderVideoStatus.VIDEO_CORRECT));
                }
                continue;
            }

            // Any remaining name, such as one with another extension or a bare name without a
            // temporary file, is listed as correct only when validateVideo finds a file for it.
            if (PolyvVideoUtil.validateVideo(videoIdentityObj.getVideoId(), videoIdentityObj.getBitrate()) != null) {
                //查看完结的视频，添加为正确的下载视频
                vos.add(new PolyvDownloaderVideoVO(videoIdentityObj.getVideoId(), videoIdentityObj.getBitrate(), PolyvDownloaderVideoStatus.VIDEO_CORRECT));
            }
        }

        //尚未加入列表的视频目录作为不完整的下载视频添加
        ArrayList<String> videos = new ArrayList<>(vos.size());
        for (PolyvDownloaderVideoVO vo : vos) {
            // Rebuilds the directory-style key from each entry. For example, videoId "abc_a" with
            // bitrate 2 gives "abc" + "_" + 2 = "abc_2", the name its segment directory would
            // have.
            videos.add(vo.getVideoId().substring(0, vo.getVideoId().lastIndexOf("_")) + "_" + vo.getBitrate());
        }
        for (File file : files) {
            if (file.isDirectory()) {
                String videoIdentity = file.getName();
                // A valid directory not yet listed, such as one whose m3u8 status fell to the
                // default case, is added as incomplete, so every validly named directory appears
                // in the result.
                if (PolyvSDKUtil.validateVideoPoolBitrateId(videoIdentity) && !videos.contains(videoIdentity)) {
                    videoIdentityObj = parseVideoIdentity(videoIdentity);
                    vos.add(new PolyvDownloaderVideoVO(videoIdentityObj.getVideoId(), videoIdentityObj.getBitrate(), PolyvDownloaderVideoStatus.VIDEO_INCOMPLETE));
                }
            }
        }
        return vos;
    }

    /**
     * Immutable pair of the reconstructed video id and bitrate that parseVideoIdentity produces.
     */
    private static class VideoIdentity {
        private final String videoId;
        private final int bitrate;

        VideoIdentity(String videoId, int bitrate) {
            this.videoId = videoId;
            this.bitrate = bitrate;
        }

        String getVideoId() {
            return videoId;
        }

        int getBitrate() {
            return bitrate;
        }
    }

    // 由"vid_码率"形式的名称还原视频id（vid_首字符）和码率（末位数字）
    private static VideoIdentity parseVideoIdentity(String videoIdentity) {
        int index = videoIdentity.lastIndexOf("_");
        // For "abc_2", index is 3, the prefix through the underscore is "abc_", and appending the
        // first character gives "abc_a". Only the final character is parsed as the bitrate,
        // yielding 2. Callers pass only names accepted by validateVideoPoolBitrateId.
        String vid = videoIdentity.substring(0, index + 1) + videoIdentity.substring(0, 1);
        int bitrate = Integer.parseInt(videoIdentity.substring(videoIdentity.length() - 1));
        return new VideoIdentity(vid, bitrate);
    }

    public static boolean deleteDownloaderDir() {
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        // A null download directory means there is nothing to remove, which counts as success.
        return downloadDir == null || deleteDir(downloadDir);
    }

    public static boolean deleteDir(File dir) {
        // Children are removed depth-first before the directory itself. The first child that fails
        // stops the walk and returns false, leaving the remaining entries on disk.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return !dir.exists() || dir.delete();
    }
}
