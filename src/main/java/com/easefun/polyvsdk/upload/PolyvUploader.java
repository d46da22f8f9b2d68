/*
 * Uploads one file to the upload service in chunks of CHUNK_SIZE bytes on a worker thread. Each
 * chunk is sent with its offset and the file size, and the service answers with the offset it has
 * received. After each chunk that offset goes to a properties info file with the vid, path and
 * size. A later run that finds the same path and size there asks the service for its offset and
 * resumes from the smaller one. pause() only clears the worker field, so the loop stops after its
 * current chunk; the sending lock makes a new worker wait until the old one has finished.
 */
package com.easefun.polyvsdk.upload;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Scanner;

/**
 * 可续传的文件上传。文件按块发往上传服务，每块带上它的偏移；已发送到的位置记在信息文件里，
 * 暂停后或重启后再 start() 时，向服务询问它已收到的位置，从两者中较小的那个继续。
 */
public class PolyvUploader implements IPolyvUploader {

	/** 上传服务，后接 vid */
	private static final String UPLOAD_URL = "http://upload.vod-service.example/upload/";
	/** 每块的字节数 */
	static final int CHUNK_SIZE = 64 * 1024;

	private final String vid;
	private final String filePath;
	/**
	 * Not final: setInfoFilePath can replace it, and the next infoFile call then resolves it
	 * again.
	 */
	private String infoFilePath;
	/** 信息文件第一次用到时定下的位置，此后无论哪种 start 都用它 */
	private File infoFile;
	private Context context;
	/**
	 * Volatile because the worker thread reads it while other threads set it.
	 */
	private volatile UploadListener listener;
	/** 正在上传的线程，暂停或结束时为 null */
	private volatile Thread worker;
	/** 暂停后的线程发完它的那一块，新线程才开始 */
	private final Object sending = new Object();

	public PolyvUploader(String vid, String filePath, String infoFilePath) {
		this.vid = vid;
		this.filePath = filePath;
		this.infoFilePath = infoFilePath;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public synchronized void setInfoFilePath(String infoFilePath) {
		this.infoFilePath = infoFilePath;
		this.infoFile = null;
	}

	@Override
	public synchronized void start() {
		// A running worker makes this a no-op; after pause() the field is null, so a new thread
		// starts and waits on the sending lock.
		if (worker != null) {
			return;
		}
		worker = new Thread(this::upload, "PolyvUploader-" + vid);
		worker.start();
	}

	@Override
	public synchronized void pause() {
		// 正在发送的块发完后线程就停下
		worker = null;
	}

	@Override
	public void deleteInfoFile(Context context) {
		infoFile(context).delete();
	}

	@Override
	public boolean isUploading() {
		return worker != null;
	}

	@Override
	public void setUploadListener(UploadListener listener) {
		this.listener = listener;
	}

	/** 相对路径的信息文件放在应用的 files 目录下（第一次用到时还没有 Context 则在工作目录下） */
	private synchronized File infoFile(Context context) {
		if (infoFile == null) {
			File file = new File(infoFilePath);
			// A relative path with a context is resolved under the app's files directory;
			// otherwise the path is used as given.
			infoFile = file.isAbsolute() || context == null ? file : new File(context.getFilesDir(), infoFilePath);
		}
		return infoFile;
	}

	private void upload() {
		synchronized (sending) {
			try {
				File file = new File(filePath);
				if (!file.isFile()) {
					throw new FileNotFoundException(filePath);
				}
				long total = file.length();
				File infoFile = infoFile(context);
				// Returns 0 for a missing or mismatched info file, so the upload starts from the
				// beginning.
				long offset = readSentOffset(infoFile, total);
				if (offset > 0) {
					// A chunk of null only asks the service for its offset. Example: the info file
					// says 655360 and the service says 524288, so the upload resumes at 524288.
					offset = Math.min(offset, send(0, total, null, 0));
				}
				try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
					byte[] buffer = new byte[CHUNK_SIZE];
					// The loop also stops once this thread is no longer the worker, after a
					// pause() or after a start() that follows it.
					while (offset < total && worker == Thread.currentThread()) {
						in.seek(offset);
						// The last chunk is shorter. Example: with a total of 100000, the second
						// read asks for 100000 − 65536 = 34464 bytes.
						int length = in.read(buffer, 0, (int) Math.min(CHUNK_SIZE, total - offset));
						// The next offset is the service's answer, not offset + length, so a
						// partly received chunk is sent again from where the service stopped.
						offset = send(offset, total, buffer, length);
						writeSentOffset(infoFile, total, offset);
						UploadListener l = listener;
						if (l != null) {
							l.onProgress(offset, total);
						}
					}
				}
				finish();
				UploadListener l = listener;
				// A paused run ends here with offset < total, so it reports neither success nor
				// failure.
				if (offset >= total && l != null) {
					l.onSuccess();
				}
			} catch (IOException e) {
				finish();
				UploadListener l = listener;
				if (l != null) {
					l.onFailure(e);
				}
			}
		}
	}

	private synchronized void finish() {
		// Clears the field only for the current worker, so a stopped thread that finishes late
		// cannot clear a newer one.
		if (worker == Thread.currentThread()) {
			worker = null;
		}
	}

	/** 信息文件记的是这个文件（同一路径、同一大小）时，返回已发送到的位置，否则 0 */
	private long readSentOffset(File infoFile, long total) throws IOException {
		if (!infoFile.isFile()) {
			return 0;
		}
		Properties info = new Properties();
		try (InputStream in = new FileInputStream(infoFile)) {
			info.load(in);
		}
		// A record for another path or size is ignored, and the upload starts from 0.
		if (!filePath.equals(info.getProperty("filePath")) || !String.valueOf(total).equals(info.getProperty("size"))) {
			return 0;
		}
		return Long.parseLong(info.getProperty("offset", "0"));
	}

	private void writeSentOffset(File infoFile, long total, long offset) throws IOException {
		Properties info = new Properties();
		info.setProperty("vid", vid);
		info.setProperty("filePath", filePath);
		info.setProperty("size", String.valueOf(total));
		info.setProperty("offset", String.valueOf(offset));
		try (OutputStream out = new FileOutputStream(infoFile)) {
			info.store(out, null);
		}
	}

	/**
	 * 发送从 offset 开始的一块；chunk 为 null 时只询问服务已收到的位置。
	 *
	 * @return 服务已收到的位置
	 */
	private long send(long offset, long total, byte[] chunk, int length) throws IOException {
		URL url = new URL(UPLOAD_URL + URLEncoder.encode(vid, "UTF-8") + "?size=" + total + "&offset=" + offset);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (chunk != null) {
				conn.setRequestMethod("PUT");
				conn.setDoOutput(true);
				// The fixed length lets the body stream without buffering and sets its length to
				// the chunk's byte count.
				conn.setFixedLengthStreamingMode(length);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(chunk, 0, length);
				}
			}
			// Any answer other than 200 throws, which ends the run through onFailure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload of " + vid + " refused at " + offset + ": HTTP " + conn.getResponseCode());
			}
			try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
				// The first token of the answer is read as the received offset; a non-number
				// throws NumberFormatException.
				return Long.parseLong(in.next());
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 上传进度与结果的监听
	 */
	public interface UploadListener {

		/**
		 * @param uploaded 服务已收到的字节数
		 * @param total 文件的字节数
		 */
		void onProgress(long uploaded, long total);

		void onSuccess();

		void onFailure(Exception e);
	}
}
