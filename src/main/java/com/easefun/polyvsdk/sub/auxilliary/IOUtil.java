/*
 * Persists single Serializable objects as gzip-compressed Java serialization files and reads them
 * back. Both methods report failure instead of throwing: saveObjectToFile returns false and
 * readObjectFromFile returns null, after logging a warning through LogUtil. A file must be written
 * by saveObjectToFile to be readable, since reading expects a gzip stream wrapping an object
 * stream.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 缓存 IO
 */
public class IOUtil {
	
	public static boolean saveObjectToFile(String filepath, Object t) {
		boolean isSuccess = false;
		File file = null;
		if (!TextUtils.isEmpty(filepath)) {
			try {
				file = new File(filepath);
				// An existing file is removed first, so a failed write leaves no old cache behind.
				if (file.exists()) {
					file.delete();
				}
				// A bare file name has no parent, so getParentFile returns null and this throws;
				// the catch then treats the save as failed.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
			} catch (Throwable e) {
				LogUtil.w("saveObjectToFile", e);
				file = null;
			}
		}
		if (file != null) {
			FileOutputStream fileOutputStream = null;
			ObjectOutputStream outputStream = null;
			try {
				fileOutputStream = new FileOutputStream(file);
				final GZIPOutputStream zipOutputStream = new GZIPOutputStream(fileOutputStream);// 压缩
				outputStream = new ObjectOutputStream(zipOutputStream);
				// t must be Serializable, including every field it reaches; otherwise writeObject
				// throws and the method returns false.
				outputStream.writeObject(t);
				// Closing the object stream in finally also finishes the gzip trailer and closes
				// the file stream beneath it.
				outputStream.flush();
				isSuccess = true;
			} catch (Throwable e) {
				LogUtil.w("saveObjectToFile", e);
			} finally {
				IOUtil.closeIO(outputStream);
			}
		}
		return isSuccess;
	}
	
	public static Object readObjectFromFile(String filepath) {
		Object obj = null;
		File file = null;
		if (!TextUtils.isEmpty(filepath)) {
			try {
				file = new File(filepath);
				// A missing file is not an error: the method skips reading and returns null, with
				// no log entry.
				if (!file.exists()) {
					file = null;
				}
			} catch (Throwable e) {
				LogUtil.w("readObjectFromFile", e);
				file = null;
			}
		}
		if (file != null) {
			FileInputStream fileInputStream = null;
			ObjectInputStream inputStream = null;
			try {
				fileInputStream = new FileInputStream(file);
				final GZIPInputStream zipInputStream = new GZIPInputStream(fileInputStream);// 解压
				inputStream = new ObjectInputStream(zipInputStream);
				obj = inputStream.readObject();
			} catch (Throwable e) {
				LogUtil.w("readObjectFromFile", e);
			} finally {
				IOUtil.closeIO(inputStream);
				IOUtil.closeIO(fileInputStream);
			}
		}
		return obj;
	}
	
	/**
	 * Null-tolerant close that logs an IOException instead of propagating it, so it can run in
	 * finally blocks.
	 */
	public static void closeIO(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				LogUtil.w("closeIO" + e);
			}
		}
	}
}
