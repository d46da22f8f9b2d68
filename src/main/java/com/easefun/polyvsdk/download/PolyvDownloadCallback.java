package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

/**
 * 下载回调函数集合
 */
public interface PolyvDownloadCallback {
	
	/**
	 * 下载进度更新回调
	 * @param downloadedLength 已下载长度
	 * @param totalLength 总长度
	 */
	void onDownload(long downloadedLength, long totalLength);
	
	/**
	 * 下载任务状态变化回调
	 * @param bytes 本次读到的字节数
	 */
	void onStatusChange(int bytes);
	
	/**
	 * 下载任务失败
	 * @param errorReason 错误原因
	 */
	void onDownloadFail(PolyvDownloaderErrorReason errorReason);
	
	/**
	 * 下载任务已完成
	 */
	void onDownloadSuccess();

	/**
	 * 下载出错
	 */
	void onDownloadError();
}
