/*
 * Error codes passed to ScreenshotListener.fail; PolyvScreenshot implements this interface so it
 * can use them unqualified.
 */
package com.easefun.polyvsdk.screenshot;

/**
 * 截屏异常
 *
 */
public interface ScreenshotException {

	public static final int NETWORK_EXCEPTION = 1;// 网络异常
	public static final int CREATE_FILE_FAIL = 2;// 创建文件夹失败
	public static final int STORAGE_NOT_ENOUGH = 3;// 存储空间不足
	public static final int RESPONSE_FAIL = 4;// 返回异常
	public static final int GETVIDEO_FAIL = 5;// 获取video信息为空
	public static final int DATA_EXCEPTION = 6;// 获取视频数据异常
}
