/*
 * Abstract FrameLayout base for custom playback control bars. It supplies empty defaults for the
 * release, destroy, bit-rate and player-binding hooks and leaves display methods such as show and
 * hide to subclasses. The final legacy setMediaPlayer unwraps a PolyvIjkVideoView and feeds the
 * wrapped view to both binding hooks, and showOnce is a final no-op.
 */
package com.easefun.polyvsdk.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

/**
 * 视频控制条基类
 */
public abstract class PolyvBaseMediaController extends FrameLayout implements IPolyvMediaController {

    public PolyvBaseMediaController(Context context) {
        super(context);
    }

    public PolyvBaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvBaseMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Requires API 21 because it forwards defStyleRes to FrameLayout.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PolyvBaseMediaController(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 获取控制条布局，用于出现控制条时显示
     *
     * @return 控制条布局
     */
    protected View makeControllerView() {
        // Returns null by default, so a subclass that relies on a controller layout must override
        // this.
        return null;
    }

    /**
     * 初始化控制条显示
     *
     * @param view 控制条布局
     */
    protected void initControllerView(View view) {
    }

    @Override
    public void setMediaPlayer(IPolyvVideoView playerControl) {

    }

    /**
     * 请用 {@link #setMediaPlayer(IPolyvVideoView)}
     */
    @Override
    public final void setMediaPlayer(MediaController.MediaPlayerControl playerControl) {
        // The cast throws ClassCastException unless the argument is a PolyvIjkVideoView. The
        // wrapped view then goes to both overloads, first as IPolyvVideoView and then as the
        // deprecated MediaPlayerControl, so either overridden hook receives it, and both receive
        // null if none was set.
        PolyvIjkVideoView videoView = (PolyvIjkVideoView) playerControl;
        setMediaPlayer(videoView.getPolyvVideoView());
        setMediaPlayer((MediaPlayerControl) videoView.getPolyvVideoView());
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl playerControl) {

    }

    @Override
    public void release() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void setViewBitRate(String vid, int bitRate) {

    }

    /**
     * 禁用 IMediaController 的接口{@link IMediaController#showOnce(View)}
     */
    @Deprecated
    @Override
    public final void showOnce(View view) {

    }

    /**
     * Deprecated control type that adds a pause taking an isUser flag and a seek taking a long
     * position.
     */
    @Deprecated
    public interface MediaPlayerControl extends IPolyvMediaPlayerControl {
        void pause(boolean isUser);

        void seekTo(long mPos);
    }

}
