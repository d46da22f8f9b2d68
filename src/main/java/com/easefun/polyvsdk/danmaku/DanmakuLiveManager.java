/*
 * Polls the server for new danmaku in a loop and shows them. getNewDanmakuAndShow sets a listener
 * on a DanmakuNewMsg and then blocks the calling thread, calling getNewDanmaku again and again
 * until release sets noget from another thread. The first successful fetch only sets the baseline
 * and flips isshow. After that, each batch goes to the caller's listener, and each item is passed
 * to the DanmakuManager to be rendered.
 */
package com.easefun.polyvsdk.danmaku;

import de.f_2;

import dh.c_2;

import dj.a_2;

import java.util.List;

public class DanmakuLiveManager {

    private NewDanmakuListener newDanmakuListener;
    /**
     * Volatile so that a release call made on another thread is seen by the polling loop.
     */
    private volatile boolean noget = false;
    private boolean isshow = false;
    private DanmakuNewMsg danmakuNewMsg = new DanmakuNewMsg(null);
    private DanmakuManager danmakuManager = new DanmakuManager();

    /**
     * Ends the loop in getNewDanmakuAndShow only after the current request returns, because
     * getJson blocks until its HTTP call finishes.
     */
    public void release() {
        noget = true;
    }

    public interface NewDanmakuListener {
        void success(List<DanmakuInfo> danmakuList);
        void fail(int danmakuErrorCode);
    }

    public void setNewDanmakuListener(NewDanmakuListener newDanmakuListener) {
        this.newDanmakuListener = newDanmakuListener;
    }

    /**
     * 当获取新弹幕成功时回调
     * @param danmulist 返回新弹幕集合
     */
    private void callSuccess(List<DanmakuInfo> danmulist){
        if(newDanmakuListener != null){
            newDanmakuListener.success(danmulist);
        }
    }

    /**
     * 当获取新弹幕失败时回调，请通过判断danmakuErrorCode值处理具体分支问题
     * @param danmakuErrorCode danmakuErrorCode值，见{@link DanmakuException}
     */
    private void callFail(int danmakuErrorCode){
        if(newDanmakuListener!=null){
            newDanmakuListener.fail(danmakuErrorCode);
        }
    }

    /**
     * @param vid 视频id
     * @param limit 最多返回的弹幕数
     * @param mDanmakuView DanmakuView，显示弹幕
     * @param mParser DanmakuParser，创建弹幕解析器对象用于渲染弹幕
     * @param mContext 上下文对象
     */
    public void getNewDanmakuAndShow(String vid, final int limit, final f_2 mDanmakuView, final a_2 mParser, final c_2 mContext){
        //实现新弹幕监听器
        danmakuNewMsg.setNewMsgListener(new DanmakuNewMsg.NewMsgListener() {
            @Override
            public void success(List<DanmakuInfo> danmulist) {
                if (!isshow) {//弹幕第1次返回时，什么都不干
                    isshow = !isshow;
                }
                else {//后面每次都开始显示
                    callSuccess(danmulist);//调用成功回调
                    for (DanmakuInfo item : danmulist) {
                        danmakuManager.setSendDanmaku(item);//参数与本地发送到新弹幕的类型保持一致。
                        danmakuManager.showDanmaku(mDanmakuView, mParser, mContext, false, true);
                    }
                }
            }
            @Override
            public void fail(int danmakuErrorCode) {
                callFail(danmakuErrorCode);
            }
        });
        //用于获取新弹幕
        while (noget==false){
            if(isshow == false){//新弹幕第一次返回
                // Passing 0 makes getJson leave the limit parameter out of the URL. isshow turns
                // true only after a successful first fetch, so a failed first fetch repeats this
                // request with no limit.
                danmakuNewMsg.getNewDanmaku(vid, 0);//不限制返回弹幕条数
            }else{//后面新弹幕返回都是设置过的limit条数
                danmakuNewMsg.getNewDanmaku(vid, limit);
            }
        }
    }
}
