package com.easefun.polyvsdk.upload;

import android.content.Context;

/**
 * Contract for one resumable upload. PolyvUploaderManager keeps one PolyvUploader per vid and
 * drives these calls for all of them.
 */
public interface IPolyvUploader {

	/**
	 * 设置Context
	 */
	void setContext(Context context);

	/**
	 * 设置上传进度的信息文件
	 * 
	 * @param infoFilePath 上传进度的信息文件
	 */
	void setInfoFilePath(String infoFilePath);

	/**
	 * 开始或继续上传文件
	 */
	void start();

	/**
	 * 暂停文件上传
	 */
	void pause();

	/**
	 * 在用户不需要续传时，删除用户保存在本地上传到的进度信息文件
	 * 
	 * @param context
	 */
	void deleteInfoFile(Context context);

	/**
	 * 判断是否正在上传
	 *
	 * @return 是否正在上传
	 */
	boolean isUploading();

	/**
	 * 设置监听来监听上传进度与是否上传成功
	 * @param listener
	 */
	void setUploadListener(PolyvUploader.UploadListener listener);

}
