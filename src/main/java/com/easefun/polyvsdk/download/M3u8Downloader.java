/*
 * Downloads the ts segments of one video at one bitrate in list order, on the thread that calls
 * download, and skips segments whose final file already exists. Each segment is fetched into a
 * temporary file, resuming from that file's length with a Range request, and is renamed to its
 * final name once its length matches the server's size. stop and clearListener may be called from
 * another thread; download and the read loop check the stopped flag between steps. Any failure
 * goes through fail, which logs it, sends a QOS report, calls onDownloadFail and writes the log
 * file, and it ends the download.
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
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * m3u8视频的ts文件下载类：依次下载每个ts文件，已存在的跳过，
 * 先写入临时文件（断点续传），完整后重命名
 */
public class M3u8Downloader {
	private static final String TAG = M3u8Downloader.class.getSimpleName();

	private final String pid;
	private final String vid;
	private final int bitrate;
	/**
	 * Segments are downloaded and counted for progress in this order; each supplies its URL,
	 * directory and file name.
	 */
	private final List<Multimedia> tsList;
	/**
	 * Each callback site copies the listener into a local first, so a clearListener on another
	 * thread between the null check and the call cannot cause a NullPointerException.
	 */
	private volatile PolyvDownloadCallback listener = null;

	/**
	 * Volatile because stop() and clearListener() are called from another thread than the one
	 * running download().
	 */
	private volatile boolean stopped = false; //停止标志
	/**
	 * When false, segments already on disk get no onDownload, so the reported count can jump, for
	 * example from 2 to 5 of 10.
	 */
	private volatile boolean callbackProgress = true; //是否回调已存在文件的进度

	public M3u8Downloader(String pid, String vid, int bitrate, List<Multimedia> tsList) {
		this.pid = pid;
		this.vid = vid;
		this.bitrate = bitrate;
		this.tsList = tsList;
	}

	public void setListener(PolyvDownloadCallback listener) {
		this.listener = listener;
	}

	/**
	 * 设置是否回调已经存在的ts文件的进度
	 */
	public void setCallbackProgress(boolean callbackProgress) {
		this.callbackProgress = callbackProgress;
	}

	/**
	 * 停止下载，正在下载的ts文件保留临时文件，下次从其长度续传
	 */
	public void stop() {
		stopped = true;
	}

	/**
	 * 清理listener
	 */
	public void clearListener() {
		this.listener = null;
	}

	/**
	 * 下载，在调用线程中执行直到结束；成功只回调一次，停止时不回调
	 */
	public void download() {
		// A null or empty list counts as a failure, so the caller gets onDownloadFail rather than
		// an immediate onDownloadSuccess.
		if (tsList == null || tsList.isEmpty()) {
			fail(PolyvDownloaderErrorReason.ErrorType.MULTIMEDIA_LIST_EMPTY, "没有ts文件下载", "download_type_mulitimedia_list_empty");
			return;
		}
		int total = tsList.size();
		for (int i = 0; i < total; i++) {
			// A stop between segments returns without any callback.
			if (stopped) return;
			Multimedia ts = tsList.get(i);
			File file = new File(ts.getFileDir(), ts.getFileName());
			// A final file is complete, because only a full temp file is ever renamed to it.
			if (file.exists()) {
				if (!callbackProgress) continue;
			} else if (!downloadTs(ts, file)) {
				// downloadTs has either already reported a failure or was stopped; either way, the
				// remaining segments are not tried.
				return;
			}
			// Progress counts segments done, not bytes; bytes go to onStatusChange.
			PolyvDownloadCallback callback = listener;
			if (callback != null) callback.onDownload(i + 1, total);
		}
		PolyvDownloadCallback callback = listener;
		// The stopped check keeps a stop that arrives during the last segment's callbacks from
		// still producing onDownloadSuccess.
		if (!stopped && callback != null) callback.onDownloadSuccess();
	}

	/**
	 * 下载一个ts文件
	 *
	 * @return 是否下载完成，失败已回调，停止不回调
	 */
	private boolean downloadTs(Multimedia ts, File file) {
		File dir = new File(ts.getFileDir());
		// The platform's mkdirs is tried only when the SDK's mkdirs returns false; the segment
		// fails only if both return false.
		if (!PolyvDevMountInfo.getInstance().mkdirs(dir) && !dir.mkdirs()) {
			fail(PolyvDownloaderErrorReason.ErrorType.CAN_NOT_MKDIR, "ts目录创建失败:" + dir.getAbsolutePath(), "download_type_can_not_mkdir");
			return false;
		}
		// The temp name is the file name up to its first dot, so "abc_1_0.ts" gives "abc_1_0" in
		// the same directory.
		File tempFile = new File(dir, ts.getFileName().substring(0, ts.getFileName().indexOf(".")));
		// length is 0 when no temp file exists, so the first try asks for "bytes=0-", the whole
		// file; a temp file of 1000 bytes asks for "bytes=1000-".
		long downloadSize = tempFile.length();
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(ts.getUrl()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("GET");
			//断点续传
			conn.setRequestProperty("Range", "bytes=" + downloadSize + "-");
			conn.addRequestProperty("User-Agent", "polyv-android-sdk2.0.6-20171023");
			int responseCode = conn.getResponseCode();
			// A stop while waiting for the response leaves the temp file as it was, for the next
			// call to resume from.
			if (stopped) return false;
			if (responseCode == 206 || responseCode == 200) {
				// A 200 ignores the Range and sends the whole file again.
				if (responseCode == 200) downloadSize = 0;
				// Content-Range "bytes start-end/total" gives the whole file's size.
				String contentRange = conn.getHeaderField("Content-Range");
				// "bytes 1000-4999/5000" gives 5000. Without the header the body length is used,
				// which on a 200 is the whole file.
				long totalSize = contentRange == null ? conn.getContentLength() : Long.valueOf(contentRange.split("/")[1]);
				inputStream = new BufferedInputStream(conn.getInputStream());
				// The stream appends when resuming and truncates when starting from 0, which also
				// covers a 200 that resent the whole file.
				outputStream = new BufferedOutputStream(new FileOutputStream(tempFile, downloadSize != 0), 1024);
				byte[] buffer = new byte[1024];
				int size;
				while ((size = inputStream.read(buffer, 0, buffer.length)) >= 0) {
					// A stop mid-segment keeps what was written; the finally block flushes the
					// buffer on close, so the next call resumes from the temp file's length.
					if (stopped) return false;
					outputStream.write(buffer, 0, size);
					downloadSize += size;
					PolyvDownloadCallback callback = listener;
					// Reports the bytes of this one read, not a running total.
					if (callback != null) callback.onStatusChange(size);
				}
				// downloadSize also counts bytes kept from earlier tries, so 1000 kept plus 4000
				// read matches a total of 5000.
				if (downloadSize != totalSize) {
					fail(PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_TS_ERROR, "下载长度不正确，下载的长度:" + downloadSize + "，需要下载的长度:" + totalSize + " " + ts.getUrl(), "download_type_download_ts_error");
					return false;
				}
			} else if (responseCode != 416) { // 416：临时文件已完整
				// Any other code fails the segment and keeps the temp file for a later try.
				fail(PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_TS_ERROR, "http code error " + responseCode + " " + ts.getUrl(), "download_type_download_ts_error");
				return false;
			}
		} catch (Exception e) {
			// An exception after stop() is treated as a stop, with no report or callback.
			if (stopped) return false;
			fail(PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_TS_ERROR, PolyvSDKUtil.getExceptionFullMessage(e, -1) + " " + ts.getUrl(), "download_type_download_ts_error");
			return false;
		} finally {
			// The output stream closes first, which flushes its buffered bytes into the temp file
			// before the rename below.
			close(outputStream);
			close(inputStream);
		}
		// Reached after a full read or a 416; both mean the temp file holds the whole segment.
		if (!tempFile.renameTo(file)) { //下载完成后重命名到正常的名称
			fail(PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_TS_ERROR, "重命名失败从" + tempFile.getAbsolutePath() + "到" + file.getAbsolutePath(), "download_type_ts_rename_error");
			return false;
		}
		return true;
	}

	private void fail(PolyvDownloaderErrorReason.ErrorType type, String errorInfo, String qosType) {
		Log.e(TAG, errorInfo);
		// error only queues the report, so fail does not wait on the network.
		PolyvQOSAnalytics.error(pid, vid, qosType, "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), errorInfo);
		PolyvDownloadCallback callback = listener;
		if (callback != null) callback.onDownloadFail(new PolyvDownloaderErrorReason(type, new Throwable(errorInfo)));
		ArrayList<String> errorInfos = new ArrayList<String>();
		errorInfos.add(errorInfo);
		ArrayList<String> paths = new ArrayList<String>();
		// A vid "abc_1" at bitrate 2 gives "abc_1_2".
		paths.add(vid + "_" + bitrate);
		PolyvLogFile.extractLogcat2File(pid, vid, errorInfos, paths);
	}

	/**
	 * Close errors are only logged, so a failed close does not change the segment's result.
	 */
	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
			}
		}
	}
}
