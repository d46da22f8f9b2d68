/*
 * Declares the public control surface of the auxiliary view. It inherits MediaPlayerControl,
 * receives a PolyvVideoVO through setData, and switches the advert, teaser and remind features on
 * or off, with remind also taking an int interval. It accepts a buffering indicator View and
 * exposes pause-advert, next, hide, release and destroy calls.
 */
package com.easefun.polyvsdk.video.auxiliary;

import android.view.View;
import android.widget.MediaController;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

public interface IPolyvAuxiliaryVideoView extends MediaController.MediaPlayerControl {

    void setData(PolyvVideoVO videoVO);

    /**
     * 设置是否开启辅助播放功能
     */
    void setOpenAd(boolean isOpenAd);

    /**
     * 播放暂停广告
     */
    void runPauseAdvert();

    /**
     * 播放下一个
     */
    void playNext();

    void setOpenTeaser(boolean isOpenTeaser);

    void setOpenRemind(boolean isOpenRemind, int remindInterval);

    void setPlayerBufferingIndicator(View playerBufferingIndicator);

    void hide();

    void release();

    void destroy();
}
