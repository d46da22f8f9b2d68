/*
 * Downloads one video over HTTP into a temporary file beside its target, resumes from that file's
 * length with a Range request, and renames it to the final name when it is complete. The caller
 * runs download(), and stop() can be called from another thread to set a volatile flag that the
 * transfer checks. The listener set by setListener receives progress, success and failure, and
 * clearListener removes it. Each failure path logs to logcat, sends a QOS error event, calls
 * onDownloadFail with a matching error type, extracts a logcat file with the relevant paths, and
 * returns.
 */
package com.easefun.polyvsdk.download;

import android.util.Log;

import com.easefun.polyvsdk.PolyvDevMountInfo;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvLogFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * 视频下载类
 */
public class VideoDownloader {
	private static final String TAG = VideoDownloader.class.getSimpleName();
	
	/**
	 * pid and vid only tag analytics events and logcat extracts; downloadInfo supplies the URL,
	 * directory and file name.
	 */
	private final String pid;
	private final String vid;
	private final Multimedia downloadInfo;
	private PolyvDownloadCallback listener = null;
	
	/**
	 * Read by download() while stop() may set it from another thread, hence volatile. It is never
	 * reset, so after stop() every later download() on this instance returns right after the
	 * response code arrives, with no callback.
	 */
	private volatile boolean stopped = false; //停止标志
	
	/**
	 * 构造方法
	 *
	 * @param downloadInfo
	 */
	public VideoDownloader(String pid, String vid, Multimedia downloadInfo) {
		this.pid = pid;
		this.vid = vid;
		this.downloadInfo = downloadInfo;
	}
	
	/**
	 * 设置监听
	 * @param listener
	 */
	public void setListener(PolyvDownloadCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * 停止下载
	 */
	public void stop() {
		stopped = true;
	}
	
	/**
	 * 下载
	 */
	public void download() {
		// A null downloadInfo fails as MULTIMEDIA_EMPTY before any file work.
		if (downloadInfo == null) {
			Log.e(TAG, "没有视频文件下载");
			PolyvQOSAnalytics.error(pid, vid, "download_type_mulitimedia_empty", "",
                    "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam());
			if (this.listener != null)
				this.listener.onDownloadFail(new PolyvDownloaderErrorReason(
						PolyvDownloaderErrorReason.ErrorType.MULTIMEDIA_EMPTY, new Throwable("没有视频文件下载")));
			return;
		}
		File file = new File(downloadInfo.getFileDir(), downloadInfo.getFileName());
		// The final file exists only after an earlier rename, so progress is reported as 1 of 1
		// and success follows with no network request.
		if (file.exists()) { //如果文件完整的下载完
			if (listener != null) listener.onDownload(1, 1);
			if (listener != null) listener.onDownloadSuccess();
			return;
		}
		//创建下载目录
		File parentFile = new File(downloadInfo.getFileDir());
		// The mount helper is tried first, and File.mkdirs runs only if it reports failure. An
		// exception or a false result from File.mkdirs aborts with CAN_NOT_MKDIR.
		if (!PolyvDevMountInfo.getInstance().mkdirs(parentFile)) {
			boolean mkdirs;
			try {
				mkdirs = parentFile.mkdirs();
			}catch (Exception e){
				String errorInfo = PolyvSDKUtil.getExceptionFullMessage(e, -1);
				Log.e(TAG, errorInfo);
				PolyvQOSAnalytics.error(pid, vid, "download_type_can_not_mkdir",
                        "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
                        parentFile.getAbsolutePath());
				if (listener != null) listener.onDownloadFail(
						new PolyvDownloaderErrorReason(
								PolyvDownloaderErrorReason.ErrorType.CAN_NOT_MKDIR,
								new Throwable(errorInfo)));
				ArrayList<String> errorInfos = new ArrayList<String>();
				errorInfos.add(errorInfo);
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(parentFile.getAbsolutePath());
				PolyvLogFile.extractLogcat2File(pid, vid, errorInfos, paths);
				return;
			}
			if (!mkdirs) {
				String errorInfo = "解压目录创建失败:" + parentFile.getAbsolutePath();
				Log.e(TAG, errorInfo);
				PolyvQOSAnalytics.error(pid, vid, "download_type_can_not_mkdir",
                        "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
                        parentFile.getAbsolutePath());
				if (listener != null) listener.onDownloadFail(
						new PolyvDownloaderErrorReason(
								PolyvDownloaderErrorReason.ErrorType.CAN_NOT_MKDIR,
								new Throwable(errorInfo)));
				ArrayList<String> errorInfos = new ArrayList<String>();
				errorInfos.add(errorInfo);
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(parentFile.getAbsolutePath());
				PolyvLogFile.extractLogcat2File(pid, vid, errorInfos, paths);
				return;
			}
		}
		//创建videotmp文件
		File tempFile = new File(downloadInfo.getFileDir(), downloadInfo.getFileName().substring(0, downloadInfo.getFileName().indexOf(".")));
		long downloadSize = 0L;
		if (tempFile.exists()) { //如果文件存在
			downloadSize += tempFile.length();
		} else {
			boolean createNewFile;
			try {
				createNewFile = tempFile.createNewFile(); //创建videotmp文件
			} catch (Exception e) {
				String errorInfo = PolyvSDKUtil.getExceptionFullMessage(e, -1);
				Log.e(TAG, errorInfo);
				PolyvQOSAnalytics.error(pid, vid, "download_type_create_video_tmp_file_error",
                        "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
                        tempFile.getAbsolutePath());
				if (listener != null) listener.onDownloadFail(
						new PolyvDownloaderErrorReason(
								PolyvDownloaderErrorReason.ErrorType.CREATE_VIDEO_TMP_FILE_ERROR,
								new Throwable(errorInfo)));
				ArrayList<String> errorInfos = new ArrayList<String>();
				errorInfos.add(errorInfo);
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(downloadInfo.getUrl());
				paths.add(downloadInfo.getFileDir());
				paths.add(downloadInfo.getFileName());
				PolyvLogFile.extractLogcat2File(pid, vid, errorInfos, paths);
				return;
			}
			if (!createNewFile) {
				String errorInfo = "视频临时文件创建失败:" + tempFile.getAbsolutePath();
				Log.e(TAG, errorInfo);
				PolyvQOSAnalytics.error(pid, vid, "download_type_create_video_tmp_file_error",
                        "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
                        tempFile.getAbsolutePath());
				if (listener != null) listener.onDownloadFail(
						new PolyvDownloaderErrorReason(
								PolyvDownloaderErrorReason.ErrorType.CREATE_VIDEO_TMP_FILE_ERROR,
								new Throwable(errorInfo)));
				ArrayList<String> errorInfos = new ArrayList<String>();
				errorInfos.add(errorInfo);
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(downloadInfo.getUrl());
				paths.add(downloadInfo.getFileDir());
				paths.add(downloadInfo.getFileName());
				PolyvLogFile.extractLogcat2File(pid, vid, errorInfos, paths);
				return;
			}
		}
		HttpURLConnection conn = null;
		BufferedInputStream inputStream = null;
		FileOutputStream fout = null;
		BufferedOutputStream bufferedOutputStream = null;
		try {
			URL url = new URL(downloadInfo.getUrl());
			conn = (HttpURLConnection) url.openConnection();
			// The limits are 10 s to connect and 20 s per read. A timeout throws and is reported
			// by the catch below as VIDEO_DOWNLOAD_ERROR.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			//断点续传
			conn.setRequestMethod("GET");
			// A fresh temp file asks for "bytes=0-", which is the whole file.
			conn.setRequestProperty("Range", "bytes=" + downloadSize + "-");
			conn.addRequestProperty("User-Agent", "polyv-android-sdk2.0.6-20171023");
			int responseCode = conn.getResponseCode();
			// A stop during connection returns with no callback, and finally still disconnects.
			if (stopped) return;
			if (responseCode == 206 || responseCode == 200) {
				String contentRange = "";
				Map<String, String> map = PolyvSDKUtil.getHttpResponseHeader(conn);
				if (map.containsKey("Content-Range")) {
					contentRange = map.get("Content-Range");
				}
				long totalSize = conn.getContentLength();
				// A 200 carries the whole file, whatever Range asked for, so it is written from zero.
				if (responseCode == 200) downloadSize = 0;
				// Content-Range replaces the partial Content-Length with the full size after the
				// slash, so both counters start at byte zero. With 500 bytes on disk, "bytes
				// 500-999/1000" gives totalSize 1000, and 500 bytes read bring downloadSize to
				// 1000. A non-numeric value after the slash throws into the catch.
				if (!contentRange.equals("")) {
					String totalSizeStr = contentRange.split("/")[1];
					totalSize = Long.valueOf(totalSizeStr);
				}
				inputStream = new BufferedInputStream(conn.getInputStream());
				// The stream appends when resuming. When downloadSize is 0 it truncates, which
				// also discards old temp data after a 200.
				fout = new FileOutputStream(tempFile, downloadSize != 0);
				bufferedOutputStream = new BufferedOutputStream(fout, 1024);
				byte[] buffer = new byte[1024]; //缓存
				int size = 0;
				long lastTime = System.currentTimeMillis();
				// read returns -1 at end of stream. Every chunk reaches onStatusChange with its
				// byte count, while onDownload is throttled to once per 1000 ms.
				while ((size = inputStream.read(buffer, 0, buffer.length)) >= 0) { //这部分是文件存储部分
					// Returning here keeps the bytes written so far, because the close in finally
					// flushes the buffer. A later run resumes from them.
					if (stopped) return;
					bufferedOutputStream.write(buffer, 0, size);
					downloadSize += size;
					if (listener != null) listener.onStatusChange(size);
					long now = System.currentTimeMillis();
					if ((now - lastTime) >= 1000) {
						if (listener != null) listener.onDownload(downloadSize, totalSize);
						lastTime = now;
					}
				}
				// With no length given, the end of the stream is the end of the file.
				if (totalSize < 0) totalSize = downloadSize;
				// A stream that ends early without an exception fails here. The temp file is kept
				// and is not renamed.
				if (downloadSize != totalSize) { //文件大小错误
					String errorInfo = "下载长度不正确，下载的长度:" + downloadSize + "，需要下载的长度:" + totalSize;
					Log.e(TAG, errorInfo);
					PolyvQOSAnalytics.error(pid, vid, "download_type_download_video_file_length_error",
                            "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), errorInfo);
					if (listener != null) listener.onDownloadFail(
							new PolyvDownloaderErrorReason(
									PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_VIDEO_FILE_LENGTH_ERROR,
									new Throwable(errorInfo)));
					ArrayList<String> errorInfos = new ArrayList<String>(1);
					errorInfos.add(errorInfo);
					ArrayList<String> paths = new ArrayList<String>(1);
					paths.add(tempFile.getAbsolutePath());
					paths.add("下载的长度:"+downloadSize);
					paths.add("需要下载的长度:"+totalSize);
					PolyvLogFile.extractLogcat2File(pid, vid, errorInfos, paths);
					return;
				}
				// The last figure is reported too, whatever the once-a-second limit left out.
				if (listener != null) listener.onDownload(downloadSize, totalSize);
			} else if (responseCode == 416) {
				// The temp file holds the whole video when its length is the size the server
				// gives ("bytes */1000"): renamed below, then success once.
				String contentRange = conn.getHeaderField("Content-Range");
				// A missing Content-Range counts as complete. A mismatch throws into the catch as
				// VIDEO_DOWNLOAD_ERROR, so the rename is skipped.
				if (contentRange != null && !contentRange.endsWith("/" + downloadSize))
					throw new IOException("下载长度不正确，下载的长度:" + downloadSize + "，" + contentRange);
			} else {
				// Any other status fails with VIDEO_HTTP_CODE_ERROR and logs the URL with the
				// code.
				String errorInfo = "http code error " + responseCode;
				Log.e(TAG, errorInfo);
				PolyvQOSAnalytics.error(pid, vid, "download_type_video_http_code_error",
                        "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
                        String.valueOf(responseCode));
				if (listener != null) listener.onDownloadFail(
						new PolyvDownloaderErrorReason(
								PolyvDownloaderErrorReason.ErrorType.VIDEO_HTTP_CODE_ERROR,
								new Throwable(errorInfo)));
				ArrayList<String> errorInfos = new ArrayList<String>();
				errorInfos.add(errorInfo);
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(downloadInfo.getUrl());
				paths.add(String.valueOf(responseCode));
				PolyvLogFile.extractLogcat2File(pid, vid, errorInfos, paths);
                return;
			}
		} catch (Exception e) {
			// Errors from the request, header parsing, reading or writing all end here. Returning
			// skips the rename, while finally still runs.
			String errorInfo = PolyvSDKUtil.getExceptionFullMessage(e, -1);
			Log.e(TAG, errorInfo);
			PolyvQOSAnalytics.error(pid, vid, "download_type_video_download_error", "",
                    "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
                    PolyvSDKUtil.getExceptionFullMessage(e));
			if (listener != null) listener.onDownloadFail(
					new PolyvDownloaderErrorReason(
							PolyvDownloaderErrorReason.ErrorType.VIDEO_DOWNLOAD_ERROR, e));
			ArrayList<String> errorInfos = new ArrayList<String>();
			errorInfos.add(errorInfo);
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(downloadInfo.getUrl());
			PolyvLogFile.extractLogcat2File(pid, vid, errorInfos, paths);
			return;
		} finally {
			// The buffered stream closes first so that its pending bytes reach fout before fout
			// closes. Each close has its own try, so one failure still lets the others close.
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (IOException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}
			}
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}
			}
			if (conn != null) conn.disconnect();
		}
		// This is reached only after a complete 200/206 transfer or an accepted 416, with all
		// streams already closed. The rename is what the existence check at the top treats as
		// finished.
		if (!tempFile.renameTo(file)) { //下载完成后重命名到正常的名称
			String errorInfo = "重命名失败从" + tempFile.getAbsolutePath() + "到" + file.getAbsolutePath();
			Log.e(TAG, errorInfo);
			PolyvQOSAnalytics.error(pid, vid, "download_type_video_rename_error", "",
                    "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), errorInfo);
			if (listener != null) listener.onDownloadFail(
					new PolyvDownloaderErrorReason(
							PolyvDownloaderErrorReason.ErrorType.VIDEO_RENAME_ERROR,
							new Throwable(errorInfo)));
			ArrayList<String> errorInfos = new ArrayList<String>();
			errorInfos.add(errorInfo);
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(tempFile.getAbsolutePath());
			paths.add(file.getAbsolutePath());
			PolyvLogFile.extractLogcat2File(pid, vid, errorInfos, paths);
			return;
		}
		// Success comes only after the rename, so the file is already under its final name.
		if (listener != null) listener.onDownloadSuccess();
	}

	/**
	 * 清理listener
	 */
	public void clearListener() {
		// Later callbacks are skipped because every call site checks for null, but a running
		// download continues.
		this.listener = null;
	}
	
}
