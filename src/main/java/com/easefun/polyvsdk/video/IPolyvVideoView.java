package com.easefun.polyvsdk.video;

import android.app.Activity;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.live.chat.IPolyvLivePPTView;
import com.easefun.polyvsdk.video.auxiliary.PolyvAuxiliaryVideoView;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.List;

/**
 * Extends the deprecated nested MediaPlayerControl, so every view must also offer pause(boolean)
 * and seekTo(long).
 */
public interface IPolyvVideoView  extends PolyvBaseMediaController.MediaPlayerControl {

	/**
	 * 后台切换到前台后的恢复，<strong>及时调用此方法，在{@link android.app.Activity#onResume()}中 </strong>
	 */
	void onActivityResume();

	/**
	 * 清理销毁，当播放器完成生命周期，移除页面后，请及时调用此方法，回收各项资源。
	 */
	void destroy();

	/**
	 * 释放
	 */
	void release();

	/**
	 * 是否处于缓冲状态
	 * @return
     */
	boolean isBufferState();

	/**
	 * 是否能播放
     */
	boolean isInPlaybackState();

	//---------PPT----------//

	/**
	 * 获取辅助视频播放器
	 *
	 * @return 辅助视频播放器
	 */
	PolyvAuxiliaryVideoView getAuxiliaryVideoView();

	/**
	 * 设置辅助视频播放器
	 *
	 * @param auxiliaryVideoView 辅助视频播放器
	 */
	void setAuxiliaryVideoView(PolyvAuxiliaryVideoView auxiliaryVideoView);

	/**
	 * 该方法已废弃，请用{@link #getAuxiliaryVideoView()}
	 */
	@Deprecated
	void playNext();

	/**
	 * 判断当前PPT是在播放主VID，还是辅助VID
	 * @return true表示播放主视频，false表示播放辅助视频
	 */
	@Deprecated
	boolean isPlayStageMain();

	/**
	 * PPT直播布局切换
	 */
	void PPTLiveLayoutChange();

	/**
	 * 恢复PPT直播布局
	 */
	void PPTLiveLayoutResume();

	/**
	 * 是否已恢复PPT直播布局
	 */
	boolean isPPTResume();

	/**
	 * 获取PPT直播触摸事件
	 *
	 * @param event event
	 * @return true 消费TouchEvent
	 */
	boolean onPPTLiveTranTouchEvent(MotionEvent event, int ppt_rote);

	/**
	 * 需要显示控制条到PPT回放
	 *
	 * @return boolean
	 */
	boolean canShowControllerToPPTPlayback();

	/**
	 * PPT直播设置 事件监听
	 *
	 * @param ppt ppt
	 * @param isResume 是否恢复
	 */
	void setPPTLiveDrawView(IPolyvLivePPTView ppt, boolean isResume);

	/**
	 * 获取当前播放的vid
	 *
	 * @return PPT的回放vid
	 */
	String getCurrentVid();

	/**
	 * 切换PPT回放VID
	 *
	 * @param vid         PPT回放Vid
	 * @param bitRate     码率
	 * @param isStartPlay 是否开始播放
	 */
	void setPPTVid(String vid, int bitRate, boolean isStartPlay);

	/**
	 * 设置PPT回放视频URI
	 *
	 * @param uri 视频URI
	 */
	void setPPTVideoURI(Uri uri);

	/**
	 * 设置PPT回放开关
	 *
	 * @param pptStatus 打开或关闭
	 */
	void setPPTStatus(boolean pptStatus);

	/**
	 * PPT回放，是否自动继续
	 *
	 * @param isBarJumpPPT
	 */
	void setAutoContinue(boolean isBarJumpPPT);

	/**
	 * 开启声音
	 */
	void openSound();

	/**
	 * 关闭声音
	 */
	void closeSound();

	/**
	 * 声音是否开启
	 */
	boolean isOpenSound();

	//---------Set----------//

	/**
	 * 设置缓冲指示器
	 *
	 * @param view
	 */
	@Deprecated
	void setMediaBufferingIndicator(View view);

	/**
	 * 设置是否允许手势
	 */
	void setNeedGestureDetector(boolean needGestureDetector);

	/**
	 * 是否支持手势
	 * @return
     */
	boolean getNeedGestureDetector();

	//---------Open----------//

	/**
	 * 获取当前播放信息
	 * @return　PolyvVideoVO
     */
	PolyvVideoVO getVideo();

	/**
	 * 设置当前播放VID
	 * @param vid
     */
	void setVid(String vid);

	/**
	 * 设置当前播放VID 和 码率
	 *
	 * @param vid
	 * @param bitRate
	 */
	void setVid(String vid, int bitRate);

	/**
	 * 设置当前播放VID
	 *
	 * @param vid
	 * @param isStartPlay 是否开始播放
	 */
	void setVid(String vid, boolean isStartPlay);

	/**
	 * 设置当前播放VID
	 *
	 * @param vid
	 * @param isStartPlay  是否开始播放
	 * @param hlsSpeedType 流畅、普通、高清、超清
	 */
	@Deprecated
	void setVid(String vid, boolean isStartPlay, Video.HlsSpeedType hlsSpeedType);

	/**
	 * 设置当前播放VID 和 码率
	 *
	 * @param vid
	 * @param bitRate
	 * @param isStartPlay 是否开始播放
	 */
	void setVid(String vid, int bitRate, boolean isStartPlay);

	/**
	 * 设置当前播放VID 和 码率
	 *
	 * @param vid
	 * @param bitRate
	 * @param isStartPlay  是否开始播放
	 * @param hlsSpeedType 流畅、普通、高清、超清
	 */
	@Deprecated
	void setVid(String vid, int bitRate, boolean isStartPlay, Video.HlsSpeedType hlsSpeedType);

	/**
	 * 设置视频布局
	 * @param videoLayout
	 * @deprecated
	 */
	@Deprecated
	void setVideoLayout(int videoLayout);

	/**
	 * 设置视频比例
	 * @param aspectRatio
     */
	boolean setAspectRatio(int aspectRatio);

	/**
	 * 设置屏幕亮度
	 * @param brightness
     */
	boolean setBrightness(int brightness);

	/**
	 * 设置屏幕亮度
	 * @param activity
	 * @param brightness
     */
	void setBrightness(Activity activity, int brightness);

	/**
	 * Paired with getViewerId(); the viewer id is set as a plain string with no format enforced
	 * here.
	 */
	void setViewerId(String viewerId);

	/**
	 * Paired with getViewerName().
	 */
	void setViewerName(String viewerName);

	//---------Change----------//

	/**
	 * 改变码率
	 * @param bitRate
     */
	boolean changeBitRate(int bitRate);

	/**
	 * 改变码率
	 * @param bitRate
	 * @param isNeedShowLoading
	 * @return
     */
	boolean changeBitRate(int bitRate, boolean isNeedShowLoading);

	/**
	 * @deprecated 改成清晰度级别的方式，使用{@link #switchLevel(int)}
	 *
	 * 更改流畅、普通、高清、超清
	 *
	 * @param hlsSpeedType 流畅、普通、高清、超清
     */
	@Deprecated
	void changeHlsSpeedType(Video.HlsSpeedType hlsSpeedType);

	/**
	 * @deprecated 改成清晰度级别的方式，使用{@link #switchLevel(int, boolean)}
	 *
	 * 更改流畅、普通、高清、超清
	 *
	 * @param hlsSpeedType 流畅、普通、高清、超清
	 * @param isNeedCallback
     */
	@Deprecated
	void changeHlsSpeedType(Video.HlsSpeedType hlsSpeedType, boolean isNeedCallback);

	/**
	 * 更改码率级别
	 *
	 * @param levelSpeedValue
     */
	boolean switchLevel(int levelSpeedValue);

	/**
	 * 更改码率级别
	 *
	 * @param levelSpeedValue
	 * @param isNeedShowLoading
     */
	boolean switchLevel(int levelSpeedValue, boolean isNeedShowLoading);

	/**
	 * 更改srt字幕
	 * @param key key
	 * @return boolean
     */
	boolean changeSRT(String key);

	//---------OnClose----------//

	/**
	 * 停止观看
	 * @return
     */
	boolean onActivityStop();

	//---------OnGet----------//

	/**
	 * 是否是播放状态
	 *
	 * @return
	 */
	boolean isPlayState();

	/**
	 * 是否是播放状态
	 *
	 * @param start
	 * @return
	 */
	boolean isPlayState(boolean start);

	/**
	 * 是否暂停
	 *
	 * @return
     */
	@Deprecated
	boolean isPausState();

	/**
	 * 是否是暂停状态
	 *
	 * @return
	 */
	boolean isPauseState();

	/**
	 * 是否准备好
	 * @return
     */
	boolean isPreparedState();

	/**
	 * 是否播放结束
	 * @return
     */
	boolean isCompletedState();

	/**
	 * 设置播放器的 User-Agent，需要在调用 {@link IPolyvVideoView#setVid(String)} 之前调用该方法，才能对本次播放生效
	 *
	 * @param userAgent
	 */
	@Deprecated
	void setUserAgent(String userAgent);

	/**
	 * 这次播放是否是本地视频
	 * @return
	 */
	boolean isLocalPlay();

	/**
	 * 获取当前播放视频的 bitrate，对于多码率的视频才有效
	 * @return
	 */
	int getBitRate();

	/**
	 * 获取当前视频的比例
	 * @return
     */
	int getAspectRatio();

	/**
	 * 获取Brightness
	 * @return
     */
	int getBrightness();

	/**
	 * 获取Brightness
	 * @return
	 */
	int getBrightness(Activity activity);

	/**
	 * 获取观看者id
	 * @return
     */
	String getViewerId();

	/**
	 * Counterpart of setViewerName(String).
	 */
	String getViewerName();

	/**
	 * 获取当前播放视频id
	 * @return
	 */
	String getCurrentVideoId();

	/**
	 * 获取视频音量
	 *
	 * @return 音量
	 */
	int getVolume();

	/**
	 * 设置视频音量
	 *
	 * @param volume 音量
     */
	void setVolume(int volume);


	/**
	 * 获取当前播放的 hls 视频的速度类型，对于非 hls 视频无效
	 * @return HlsSpeedType
     */
	@Deprecated
	Video.HlsSpeedType getHlsSpeedType();

	/**
	 * 获取当前播放视频的清晰度级别
	 *
	 * @return levelSpeedValue
	 */

	int getLevel();

	/**
	 * 获取当前视频的 SRT字幕key
	 * @return String
	 */
	String getCurrSRTKey();

	/*
	 * 获取观看时长和停留时长
	 */
	int getWatchTimeDuration();

	/**
	 * Stay duration; it shares the comment above with getWatchTimeDuration().
	 */
	int getStayTimeDuration();

	/**
	 * 设置自定义的统计参数
	 * @param param
     */
	void setViewerParam(String param);

	/**
	 * Five numbered custom view-log parameters; each setter has a matching getter below.
	 */
	void setViewLogParam1(String param);

	void setViewLogParam2(String param);

	void setViewLogParam3(String param);

	void setViewLogParam4(String param);

	void setViewLogParam5(String param);

	/**
	 * Getters for the viewer parameter and the five view-log parameters set above.
	 */
	String getViewerParam();
	String getViewLogParam1();
	String getViewLogParam2();
	String getViewLogParam3();
	String getViewLogParam4();
	String getViewLogParam5();

	/**
	 * Returns the controller given through either setMediaController overload.
	 */
	PolyvBaseMediaController getMediaController();


	/**
	 * Preferred way to attach a controller; the overload below takes the ijk IMediaController and
	 * is deprecated.
	 */
	void setMediaController(PolyvBaseMediaController l);

	/**
	 * 设置控制条
	 *
	 * 该方式即将废弃，请用{@link #setMediaController( PolyvBaseMediaController)}
	 *
	 * @param l
	 * @deprecated
	 */
	@Deprecated
	void setMediaController(com.easefun.polyvsdk.ijk.widget.media.IMediaController l);

	/**
	 * 获取手势 Detector
	 * @return
	 */
	GestureDetector getGestureDetector();

	/**
	 * 清除手势信息
	 */
	void clearGestureInfo();

	/**
	 * 设置是否开启片头
	 */
	void setOpenTeaser(boolean openTeaser);

	/**
	 * 是否需要预加载
	 * @return
     */
	boolean isOpenPreload();

	//---------Start----------//

	/**
	 * 是否可以开始播放
	 */
	boolean canStart();

	/**
	 * Switches for ads, questions and subtitles; like setOpenTeaser, they take a plain on/off
	 * flag.
	 */
	void setOpenAd(boolean openAd);

	void setOpenQuestion(boolean openQuestion);

	void setOpenSRT(boolean openSRT);

	/**
	 * 是否需要预加载
	 * @param openPreload
     */
	void setOpenPreload(boolean openPreload);

	/**
	 * 是否需要预加载
	 * @param openPreload
	 * @param seconds
     */
	void setOpenPreload(boolean openPreload, int seconds);

	/**
	 * 答题结束时间
	 * @param hour
	 * @param minute
	 * @param second
     */
	void setQuestionOverdueTime(int hour, int minute, int second);

	/**
	 * 答题反馈结束时间
	 * @param hour
	 * @param minute
	 * @param second
     */
	void setQuestionAnswerOverdueTime(int hour, int minute, int second);
	
	/**
	 * 播放缓冲
	 * @param playerBufferingIndicator
     */
	void setPlayerBufferingIndicator(View playerBufferingIndicator);

	/**
	 * 答题
	 * @param answers
     */
	void answerQuestion(List<Integer> answers);

	/**
	 * Overload without an answer list; the list form above carries the chosen answers as integers.
	 */
	void answerQuestion();


	/**
	 * 跳过问答题目
	 */
	void skipQuestion();

	/**
	 * 答题错误
	 */
	void answerQuestionFault();

}
