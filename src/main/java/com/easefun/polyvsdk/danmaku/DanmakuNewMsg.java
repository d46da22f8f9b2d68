/*
 * Fetches a video's danmaku from the server and keeps only those not seen before. getNewDanmaku
 * calls getJson for a blocking HTTP GET, then getDanmakuList, which parses the JSON array,
 * converts each item and cuts the list at the stored baseline item serPreNewdanmaku. The baseline
 * is state shared across calls: while it is null a call counts as a first fetch, and each later
 * fetch moves it on. Results and errors go to the listener, and the list is also returned,
 * reversed.
 */
package com.easefun.polyvsdk.danmaku;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DanmakuNewMsg implements DanmakuException {
    //上次从服务器拿到的弹幕，用于和本次获取的弹幕比较
    private DanmakuInfo serPreNewdanmaku = null;
    private NewMsgListener newMsgListener;

    //第一次新弹幕为空
    public DanmakuNewMsg(DanmakuInfo lastDanmaku){
        // With null, the first getNewDanmaku sets the baseline from the server's reply; a non-null
        // item is used as the baseline straight away.
        serPreNewdanmaku = lastDanmaku;
    }

    public interface NewMsgListener {
        void success(List<DanmakuInfo> danmulist);
        void fail(int danmakuErrorCode);
    }

    public void setNewMsgListener(NewMsgListener newMsgListener) {
        this.newMsgListener = newMsgListener;
    }

    /**
     * @param danmulist 返回新弹幕集合
     */
    private void callSuccess(List<DanmakuInfo> danmulist){
        if(newMsgListener!=null){
            newMsgListener.success(danmulist);
        }
    }

    /**
     * 当获取新弹幕失败时回调，请通过判断danmakuErrorCode值处理具体分支问题
     * @param danmakuErrorCode danmakuErrorcode值，见{@link DanmakuException}
     */
    private void callFail(int danmakuErrorCode){
        if(newMsgListener!=null){
            newMsgListener.fail(danmakuErrorCode);
        }
    }

    /**按时间先后排序，新弹幕列表
     * @param vid vid
     * @param limit 限制条数
     * @return 返回获取到的新弹幕列表
     */
    public List<DanmakuInfo> getNewDanmaku(String vid, int limit) {
        // Reset on every call so that, on a first fetch, only the first parsed item becomes the
        // baseline.
        isnewget = false;
        List<DanmakuInfo> danmakuInfoList;
        if(serPreNewdanmaku != null) {
            danmakuInfoList = getDanmakuList(getJson(vid, limit), vid, false);
            if (danmakuInfoList != null){
                // Listeners were already called with a copy in server order, which stays so.
                Collections.reverse(danmakuInfoList);
            }
        }
        else{
            danmakuInfoList = getDanmakuList(getJson(vid,limit),vid,true);
            if (danmakuInfoList != null){
                Collections.reverse(danmakuInfoList);
            }
        }
        return danmakuInfoList;
    }
    //去重
    //初始化新弹幕第一次粘弹
    private boolean isnewget;
    //比较serPreNewdanmaku与本次从服务器获取到的弹幕列表
    private List<DanmakuInfo> getDanmakuList(String response,String vid,boolean isfirst){
        // Sentinel strings from getJson choose the failure code: null means a network or executor
        // error, an empty string means a blank or near-empty body, and a single space means a
        // non-200 status. Each of these returns null.
        List<DanmakuInfo> danmulist = null;
        if(response == null) {
            callFail(NETWORK_EXCEPTION);
        }
        else if(response.equals("")){
            callFail(VIDEO_NOT_DANMAKU);
        }
        else if(response.equals(" ")){
            callFail(RESPONSE_FAIL);
        }
        else{
            danmulist = new ArrayList<>();
            try {
                //使用JSONArray来解析
                JSONArray jsonArray = new JSONArray(response);
                // Items are collected until one compares as 0 against the baseline. For baseline B
                // and a response [C, D, B, A], the list becomes [C, D] and the loop stops at B. If
                // B comes first, VIDEO_NOT_NEW_DANMAKU is reported and null is returned. An empty
                // array gives an empty success and, on a first fetch, leaves the baseline null.
                for (int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String time  = jsonObject.getString("time");
                    String fontMode = jsonObject.getString("fontMode");
                    String fontSize = jsonObject.getString("fontSize");
                    String fontColor = jsonObject.getString("fontColor");
                    String msg   = jsonObject.getString("msg");
                    String timestamp = jsonObject.getString("timestamp");
                    // Converted to the forms the renderer parses: "00:01:05" becomes "65", "top"
                    // becomes "5" and "0xFF0000" becomes "16711680". A time without two colons, or
                    // a color shorter than two characters, throws IndexOutOfBoundsException, which
                    // is caught below.
                    time = DanmakuTool.timeToSecond(time);
                    fontMode = DanmakuTool.fontModeToCanResolve(fontMode)+"";
                    fontColor = DanmakuTool.fontColorToCanResolve(fontColor);
                    DanmakuInfo newDanmakuInfo = new DanmakuInfo(vid, msg, time, Integer.parseInt(fontSize),
                            fontMode, Integer.parseInt(fontColor), timestamp, "1", "1");
                    // On a first fetch the first item becomes the baseline and is still added to
                    // the list below, so every later item is compared against it.
                    if(isnewget == false && isfirst) {//新弹幕第一次返回，初始化serPreNewdanmaku
                        serPreNewdanmaku = newDanmakuInfo;
                        isnewget = !isnewget;
                    } else{
                        if(newDanmakuInfo.compareTo(serPreNewdanmaku) != 0){
                            //弹幕与第一次获取的弹幕不一样
                        } else {
                            if(danmulist.size() == 0){//一条新弹幕都没获取到
                                callFail(VIDEO_NOT_NEW_DANMAKU);
                                return null;
                            }
                            else {
                                break;//获取到新弹幕，退出解析。
                            }
                        }
                    }
                    danmulist.add(newDanmakuInfo);
                }
                //保留最新弹幕用于下次比较
                if(!isfirst && danmulist.size()>0) {
                    serPreNewdanmaku = danmulist.get(0);
                }
                callSuccess(new ArrayList<>(danmulist));
            } catch (JSONException | NumberFormatException | IndexOutOfBoundsException e) {
                e.printStackTrace();
                danmulist = null;
                // A body that cannot be read sets no baseline and is told as a failed response.
                if (isfirst) serPreNewdanmaku = null;
                callFail(RESPONSE_FAIL);
            }
        }
        return danmulist;
    }

    //获取服务器数据
    private String getJson(final String vid,final int limit){
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        //定义一个任务
        Callable<String> call = new Callable<String>() {
            @Override
            public String call() {
                HttpURLConnection connection = null;
                StringBuilder buffer = new StringBuilder();
                buffer.append("?vid=");
                buffer.append(vid);
                // A limit of 0 or less leaves the parameter out: vid abc with limit 20 gives
                // ?vid=abc&limit=20, and with limit 0 gives ?vid=abc.
                if (limit > 0) {
                    buffer.append("&limit=");
                    buffer.append(limit);
                }
                try {
                    URL url = new URL("http://api.example/admin/printjson.php" + buffer.toString());
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        // get response字符串。
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        // Only the first line of the body is read. A line of two characters or
                        // fewer, such as [] or {}, becomes the empty string.
                        String line = reader.readLine();
                        if(line ==null || line.length()<=2){//解决从服务器获取到空弹幕时，line为{}的情况
                            line = "";
                        }
                        return line;
                    }else{
                        return " ";//服务器响应异常
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }
        };


        try {
            // 提交并执行任务，任务启动时返回了一个Future对象，
            // 如果想得到任务执行的结果或者是异常可对这个Future对象进行操作
            Future<String> future = executorService.submit(call);
            // 得到任务执行结果
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        } finally {
            if (executorService != null) {
                // 执行完毕后，关闭线程池
                executorService.shutdown();
            }
        }
        return null;
    }
}
