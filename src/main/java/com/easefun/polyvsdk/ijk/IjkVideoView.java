/*
 * Deprecated view that keeps an older player API working on top of PolyvVideoView: its
 * constructors and setters hand off to the parent. Each nested listener interface is an empty
 * subtype of an IPolyv listener, so an object written against the old names is accepted wherever
 * the parent expects the new type. ErrorReason wraps an ErrorType, and getErrorType turns an
 * ErrorType's fixed numeric code back into the constant. No code in this class reads the layout
 * constants.
 */
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.util.AttributeSet;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionAnswerTipsListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorLisener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;

/**
 * 普通视频播放器
 */
@Deprecated
public class IjkVideoView extends PolyvVideoView {

    public IjkVideoView(Context context) {
        super(context);
    }

    /**
     * Passes 0 as the default style attribute, so this two-argument form, which Android uses when
     * inflating from XML, goes through the parent's three-argument constructor with no default
     * style attribute.
     */
    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Forwards all three arguments unchanged, so any style handling lives in the parent.
     */
    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Four of these layout constants share the value 0 and only VIDEO_LAYOUT_STRETCH is 1, so a
     * comparison against them can tell just two cases apart.
     */
    @Deprecated
    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    @Deprecated
    public static final int VIDEO_LAYOUT_SCALE = 0;
    @Deprecated
    public static final int VIDEO_LAYOUT_STRETCH = 1;
    @Deprecated
    public static final int VIDEO_LAYOUT_ZOOM = 0;
    @Deprecated
    public static final int VIDEO_LAYOUT_AUTO_FIT = 0;

    //视频状态监听器
    @Deprecated
    public interface OnVideoStatusListener extends IPolyvOnVideoStatusListener {
    }

    //播放与暂停监听器
    @Deprecated
    public interface OnPlayPauseListener extends IPolyvOnPlayPauseListener {
    }

    //播放器播放出错监听器
    @Deprecated
    public interface OnVideoPlayErrorLisener extends IPolyvOnVideoPlayErrorLisener {
    }

    //问答提示出现的监听器
    @Deprecated
    public interface OnQuestionAnswerTipsListener extends IPolyvOnQuestionAnswerTipsListener {
    }

    //问答内容离开界面的监听器
    @Deprecated
    public interface OnQuestionOutListener extends IPolyvOnQuestionOutListener {
    }

    //左上角手势的监听器
    @Deprecated
    public interface LeftUp extends IPolyvOnGestureLeftUpListener {
    }

    //左下角手势的监听器
    @Deprecated
    public interface LeftDown extends IPolyvOnGestureLeftDownListener {
    }

    //右上方手势的监听器
    @Deprecated
    public interface RightUp extends IPolyvOnGestureRightUpListener {
    }

    //右下方手势的监听器
    @Deprecated
    public interface RightDown extends IPolyvOnGestureRightDownListener {
    }

    //左滑手势的监听器
    @Deprecated
    public interface SwipeLeft extends IPolyvOnGestureSwipeLeftListener {
    }

    //右滑手势的监听器
    @Deprecated
    public interface SwipeRight extends IPolyvOnGestureSwipeRightListener {
    }

    //单击手势的监听器
    @Deprecated
    public interface Click extends IPolyvOnGestureClickListener {
    }

    //字幕监听器
    @Deprecated
    public interface OnVideoSRTListener extends IPolyvOnVideoSRTListener {
    }

    //显示视频广告事件监听
    @Deprecated
    public interface OnAdvertisementEventListener extends IPolyvOnAdvertisementEventListener {
    }

    //显示视频广告倒计时监听
    @Deprecated
    public interface OnAdvertisementCountDownListener extends IPolyvOnAdvertisementCountDownListener {
    }

    //显示视频广告离开界面监听
    @Deprecated
    public interface OnAdvertisementOutListener extends IPolyvOnAdvertisementOutListener {
    }

    //callback提供的错误码
    public static class ErrorReason {
        /**
         * Codes fall in two ranges, 2xxxx and 3xxxx, and UNDEFINED with code 0 is the fallback
         * when a number matches no constant.
         */
        public enum ErrorType {
            UNDEFINED(0),
            NETWORK_DENIED(20003), OUT_FLOW(20004), TIMEOUT_FLOW(20005), LOCAL_VIEWO_ERROR(20007), START_ERROR(20008),
            NOT_PERMISSION(20009), USER_TOKEN_ERROR(20010), VIDEO_STATUS_ERROR(20011),
            /**
             * The deprecated constants stay both in the enum and in getErrorType, so old codes
             * such as 20012 still decode to a named type.
             */
            @Deprecated QUESTION_JSON_ERROR(20012), @Deprecated QUESTION_JSON_PARSE_ERROR(20013), VID_ERROR(20014),
            BITRATE_ERROR(20015),VIDEO_NULL(20016),MP4_LINK_NUM_ERROR(20017),M3U8_LINK_NUM_ERROR(20018),
            HLS_SPEED_TYPE_NULL(30001), NOT_LOCAL_VIDEO(30002), HLS_15X_INDEX_EMPTY(30003),
            HLS_15X_ERROR(30004), HLS_15X_URL_ERROR(30005),M3U8_15X_LINK_NUM_ERROR(30006),
            CHANGE_EQUAL_BITRATE(30007),CHANGE_EQUAL_HLS_SPEED(30008),CAN_NOT_CHANGE_BITRATE(30009),CAN_NOT_CHANGE_HLS_SPEED(30010),
            @Deprecated LOADING_VIDEO_ERROR(30011),
            QUESTION_ERROR(30012)  ;

            /**
             * Fixed per constant at declaration and read through getCode, and getErrorType below
             * is its inverse.
             */
            private final int code;

            public int getCode() {
                return code;
            }

            ErrorType(int code) {
                this.code = code;
            }


            /**
             * Reverses getCode with a hand-written switch rather than a loop over values(), so a
             * new constant needs its own case here or its code will decode as UNDEFINED. Example:
             * 20015 gives BITRATE_ERROR, while 20006, 0 or any negative number falls out of the
             * switch and gives UNDEFINED.
             */
            public static ErrorType getErrorType(int code) {
                switch (code) {
                    case 20003:
                        return NETWORK_DENIED;
                    case 20004:
                        return OUT_FLOW;
                    case 20005:
                        return TIMEOUT_FLOW;
                    case 20007:
                        return LOCAL_VIEWO_ERROR;
                    case 20008:
                        return START_ERROR;
                    case 20009:
                        return NOT_PERMISSION;
                    case 20010:
                        return USER_TOKEN_ERROR;
                    case 20011:
                        return VIDEO_STATUS_ERROR;
                    case 20012:
                        return QUESTION_JSON_ERROR;
                    case 20013:
                        return QUESTION_JSON_PARSE_ERROR;
                    case 20014:
                        return VID_ERROR;
                    case 20015:
                        return BITRATE_ERROR;
                    case 20016:
                        return VIDEO_NULL;
                    case 20017:
                        return MP4_LINK_NUM_ERROR;
                    case 20018:
                        return M3U8_LINK_NUM_ERROR;
                    case 30001:
                        return HLS_SPEED_TYPE_NULL;
                    case 30002:
                        return NOT_LOCAL_VIDEO;
                    case 30003:
                        return HLS_15X_INDEX_EMPTY;
                    case 30004:
                        return HLS_15X_ERROR;
                    case 30005:
                        return HLS_15X_URL_ERROR;
                    case 30006:
                        return M3U8_15X_LINK_NUM_ERROR;
                    case 30007:
                        return CHANGE_EQUAL_BITRATE;
                    case 30008:
                        return CHANGE_EQUAL_HLS_SPEED;
                    case 30009:
                        return CAN_NOT_CHANGE_BITRATE;
                    case 30010:
                        return CAN_NOT_CHANGE_HLS_SPEED;
                    case 30011:
                        return LOADING_VIDEO_ERROR;
                    case 30012:
                        return QUESTION_ERROR;
                }
                // Reached by every code without a case, including 0 itself, which still maps back
                // to UNDEFINED to match its declared code.
                return UNDEFINED;
            }
        }

        /**
         * Set once in the constructor, and with no setter the type cannot change after creation.
         */
        private final ErrorType type;

        /**
         * Stores the type as given with no null check, so getType returns null if null was passed.
         */
        public ErrorReason(ErrorType type) {
            this.type = type;
        }

        public ErrorType getType() {
            return type;
        }
    }

    /**
     * The super prefix is required: an unqualified call with an OnPlayPauseListener argument would
     * pick this same overload as the most specific match and recurse without end.
     */
    @Deprecated
    public void setOnPlayPauseListener(OnPlayPauseListener onPlayPauseListener) {
        super.setOnPlayPauseListener(onPlayPauseListener);
    }

    /**
     * Each old-style gesture setter forwards to an inherited setter under a different name, so no
     * super prefix is needed. The listener passes through unchanged because LeftUp extends
     * IPolyvOnGestureLeftUpListener.
     */
    @Deprecated
    public void setLeftUp(LeftUp leftUp) {
        setOnGestureLeftUpListener(leftUp);
    }
    @Deprecated
    public void setLeftDown(LeftDown leftDown) {
        setOnGestureLeftDownListener(leftDown);
    }

    @Deprecated
    public void setRightUp(RightUp rightUp) {
        setOnGestureRightUpListener(rightUp);
    }

    @Deprecated
    public void setRightDown(RightDown rightDown) {
        setOnGestureRightDownListener(rightDown);
    }

    @Deprecated
    public void setSwipeLeft(SwipeLeft swipeLeft) {
        setOnGestureSwipeLeftListener(swipeLeft);
    }

    @Deprecated
    public void setSwipeRight(SwipeRight swipeRight) {
        setOnGestureSwipeRightListener(swipeRight);
    }

    /**
     * Same forwarding as the other gesture setters, since Click is accepted wherever an
     * IPolyvOnGestureClickListener is expected.
     */
    @Deprecated
    public void setClick(Click click) {
        setOnGestureClickListener(click);
    }
}
