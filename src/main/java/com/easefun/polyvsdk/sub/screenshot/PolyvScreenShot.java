/*
 * Requests a video frame snapshot from a remote API through Retrofit and saves it as a JPEG file.
 * The public snapshot overloads fill in a default folder and a media-database flag, then delegate
 * to snapshot_t. snapshot_t validates the inputs, builds a signed query map, names the file from
 * the vid and the current time, and enqueues the call. ScreenshotCallBack receives the response
 * asynchronously, decodes the bytes into a Bitmap, re-encodes it as JPEG at the chosen path and
 * reports through ScreenshotListener. Exceptions thrown before enqueueing go to the listener's
 * fail synchronously, and null is returned instead of a call.
 */
package com.easefun.polyvsdk.sub.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.easefun.polyvsdk.sub.auxilliary.CheckThrows;
import com.easefun.polyvsdk.sub.auxilliary.IOUtil;
import com.easefun.polyvsdk.sub.auxilliary.MediaData;
import com.easefun.polyvsdk.sub.auxilliary.RetrofitHelper;
import com.easefun.polyvsdk.sub.auxilliary.SDCardUtil;
import com.easefun.polyvsdk.sub.auxilliary.cache.auxiliary.Md5Util;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PolyvScreenShot {
    private static final String SNAPSHOT_STR = "polyvsnapshot";
    private Context context;

    public PolyvScreenShot(Context context) {
        // Keeps the application context, which outlives any single Activity, for the later media
        // database update.
        this.context = context.getApplicationContext();

        // Runs in the constructor, so it always precedes the getPolyvGoApi call made by
        // snapshot_t.
        RetrofitHelper.init(context);
    }

    /**
     * 清晰度、截图点播当前时间请获取
     *
     * @param vid        视频id
     * @param bitRate    清晰度
     * @param currentSec 截图点播的当前时间（单位为秒）
     * @param listener   截图结果回调
     * @return Call
     */
    public Call<ResponseBody> snapshot(String vid, int bitRate, int currentSec, ScreenshotListener listener) {
        // The default folder comes from SDCardUtil.createPath with SNAPSHOT_STR, and the media
        // database is not updated.
        return snapshot(vid, bitRate, currentSec, listener, SDCardUtil.createPath(context, SNAPSHOT_STR));
    }

    /**
     * 清晰度、截图点播当前时间请获取
     *
     * @param vid             视频id
     * @param bitRate         清晰度
     * @param currentTimeSec  截图点播的当前时间（单位为秒）
     * @param listener        截图结果回调
     * @param filePath        存放截图的文件夹路径
     * @return Call
     */
    public Call<ResponseBody> snapshot(String vid, int bitRate, int currentTimeSec, ScreenshotListener listener, String filePath) {
        return snapshot(vid, bitRate, currentTimeSec, listener, filePath, false);
    }

    /**
     * 清晰度、截图点播当前时间请获取
     *
     * @param vid        视频id
     * @param bitRate         清晰度
     * @param currentSec 截图点播的当前时间（单位为秒）
     * @param listener   截图结果回调
     * @param filePath   存放截图的文件夹路径
     * @param updateMediaDatabase 是否更新到媒体数据库
     * @return Call
     */
    public Call<ResponseBody> snapshot(String vid, int bitRate, int currentSec, ScreenshotListener listener, String filePath, boolean updateMediaDatabase) {
        // Any exception from validation or request setup is passed to listener.fail, so callers
        // must handle a null return.
        try {
            return snapshot_t(vid, bitRate, currentSec, listener, filePath, updateMediaDatabase);
        } catch (Exception e) {
            if (listener != null) {
                listener.fail(e);
            }
        }
        return null;
    }

    public Call<ResponseBody> snapshot_t(String vid, int bitRate, int currentSec, ScreenshotListener listener, String filePath, boolean updateMediaDatabase) throws Exception {
        // These checks throw before any request is built, which snapshot turns into a fail
        // callback.
        CheckThrows.checkNotNull("vid", vid);
        CheckThrows.checkRange_lessequal0("bitrate", bitRate);
        CheckThrows.checkRange_less0("currenttime_second", currentSec);
        CheckThrows.checkNotNull("savePath", filePath);
        CheckThrows.checkNotFile("savePath", filePath);

        Map options = new HashMap<>();
        options.put("vid", vid);
        options.put("level", bitRate);
        options.put("second", currentSec);
        // The sign is the MD5 of the four values joined as strings, e.g. vid "abc", level 2,
        // second 30 hashes "abc230polyvsnapshot".
        options.put("sign", Md5Util.getMd5(vid + bitRate + currentSec + SNAPSHOT_STR));

        Call<ResponseBody> call = RetrofitHelper.getPolyvGoApi().screenshot(options);

        StringBuilder sb = new StringBuilder();
        // The name has second precision in the default time zone, so two snapshots of one vid
        // within the same second share a name. "kk" gives hours 1 to 24.
        sb.append(vid).append("_")
                .append(new SimpleDateFormat("yyyy-MM-dd_kk:mm:ss").format(new Date()))
                .append(".jpg")
        ;
        // From here on, filePath holds the full file path rather than the folder.
        filePath = new File(filePath, sb.toString()).getAbsolutePath();
        // The request runs asynchronously; the returned Call lets the caller cancel it, which
        // Retrofit reports through onFailure.
        call.enqueue(new ScreenshotCallBack(updateMediaDatabase, filePath, listener));
        return call;
    }


    /**
     * It is an inner class so that onResponse can reach the outer context for the media database
     * update.
     */
    public class ScreenshotCallBack implements Callback<ResponseBody> {

        private boolean update;

        private String filePath;

        private ScreenshotListener listener;

        public ScreenshotCallBack(boolean update, String filePath, ScreenshotListener listener) {
            this.update = update;
            this.filePath = filePath;
            this.listener = listener;
        }


        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            int code = response.code();
            // Only 200 and 206 count as success; any other code goes to onFailure with the code in
            // the message.
            if (code == 200 || code == 206) {
                Bitmap bitmap;
                FileOutputStream fos = null;
                try {
                    byte[] bytes = response.body().bytes();
                    // A null Bitmap means the body bytes are not a decodable image.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        onFailure(call, new Exception("decode data fail, bitmap is null"));
                        return;
                    }
                    fos = new FileOutputStream(filePath);
                    // Re-encodes at quality 100 as JPEG, whatever format the server sent.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        onFailure(call, new Exception("bitmap compress fail"));
                        return;
                    }
                    if (listener != null) {
                        listener.success(filePath);
                    }
                    // The listener is told of success before the media database update runs.
                    if (update) {
                        MediaData.updateToMediaDatabase(context, filePath);
                    }

                } catch (FileNotFoundException e) {
                    onFailure(call, e);
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    // Runs on every path, including the early returns after decode or compress
                    // failure.
                    IOUtil.closeIO(fos);
                }
            } else {
                onFailure(call, new Exception("response code is "+code));
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // With a null listener, failures are dropped silently.
            if (listener != null) {
                listener.fail(t);
            }
        }
    }


    /**
     * success receives the absolute JPEG path; fail receives validation, HTTP, decode, compress or
     * IO errors.
     */
    public interface ScreenshotListener {
        void success(String path);
        void fail(Throwable t);
    }



}
