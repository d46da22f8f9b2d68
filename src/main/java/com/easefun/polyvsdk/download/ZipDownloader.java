/*
 * Downloads the zip named by a Multimedia task into the task's directory, extracts it there, and
 * reports progress and the outcome to an optional callback. download() runs the whole path on the
 * calling thread. If the final zip already exists it only extracts; otherwise it creates the
 * directory, resumes a temp file with an HTTP Range request, renames the temp file to the zip name
 * and extracts. cancel() may be called from another thread and sets a shared volatile flag that
 * the read loops poll; a cancelled run returns with no callback. Each failure calls onDownloadFail
 * once, records an analytics error, writes logcat plus clue strings to a log file, and returns.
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
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zip文件下载器
 */
public class ZipDownloader {
    private static final String TAG = ZipDownloader.class.getSimpleName();

    private final String pid;
    private final String vid;
    /**
     * Supplies the URL, the target directory and the final zip file name; when null, download()
     * fails at once with MULTIMEDIA_EMPTY.
     */
    private final Multimedia task;
    /**
     * Every callback site checks this for null, so leaving it unset only silences reporting; it
     * does not change what is downloaded or written.
     */
    private PolyvDownloadCallback listener = null;

    /**
     * Volatile so a cancel() from another thread is seen by the download and unzip loops; it is
     * never reset, so a cancelled instance stays cancelled for any later download() call.
     */
    private volatile boolean cancelled = false;

    /**
     * Return codes of unzip(). download() treats RESULT_CANCELLED as a silent stop and any code
     * other than error or cancelled as success.
     */
    private static final int RESULT_OK = 1;
    private static final int RESULT_ERROR = 2;
    private static final int RESULT_CANCELLED = 3;

    @Retention(RetentionPolicy.SOURCE)
    private @interface UnzipResult {
    }


    // 构造函数，传入任务
    public ZipDownloader(String pid, String vid, Multimedia task) {
        // pid and vid are passed unchanged to every analytics and log-file call, which ties each
        // report to this video.
        this.pid = pid;
        this.vid = vid;
        this.task = task;
    }

    /**
     * Can be set before download() or replaced while it runs; each callback site reads the field
     * at that moment.
     */
    public void setListener(PolyvDownloadCallback listener) {
        this.listener = listener;
    }

    /**
     * Only raises the flag. A running download stops at its next check, which comes after the
     * response code arrives, before each written chunk, or during extraction, and the partial temp
     * file is kept on disk.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Blocks for all network and disk work, so it must run off the UI thread. Each path ends in
     * exactly one of onDownloadSuccess, onDownloadFail, or a silent return on cancel.
     */
    public void download() {
        if (task == null) {
            Log.e(TAG, "没有ZIP文件下载");
            PolyvQOSAnalytics.error(pid, vid, "download_type_mulitimedia_empty", "", "",
                    "", "", PolyvQOSAnalytics.getQOSAnalyticsParam());
            /**
             * ErrorType.MULTIMEDIA_EMPTY
             * 原因 ：没有ZIP文件下载
             */
            if (listener != null) {
                listener.onDownloadFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.MULTIMEDIA_EMPTY, new Throwable("没有ZIP文件下载")));
            }
            return;
        }

        // An existing file with the final name counts as a finished download: the network part is
        // skipped, and a zip that was renamed but failed to extract is extracted again here.
        File zipFile = new File(task.getFileDir(), task.getFileName());
        if (zipFile.exists()) {
            ArrayList<String> unzipErrors = new ArrayList<>();
            int result = unzip(zipFile, new File(task.getFileDir()), unzipErrors);
            // On an extraction error the zip stays in place, so the next call skips the download
            // and retries extraction.
            if (result == RESULT_ERROR) {
                Log.e(TAG, "zip文件解压失败");

                PolyvQOSAnalytics.error(pid, vid, "download_type_unzip_file_fail", "", "",
                        "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), zipFile.getAbsolutePath(), task.getFileDir());
                /**
                 * ErrorType.UNZIP_FILE_ERROR
                 * 原因：zip文件解压失败
                 */
                if (listener != null) {
                    listener.onDownloadFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.UNZIP_FILE_ERROR, new Throwable("zip文件解压失败")));
                }
                ArrayList<String> clues = new ArrayList<>();
                clues.add(zipFile.getAbsolutePath());
                clues.add(task.getFileDir());
                // unzipErrors holds the exception message from unzip.
                PolyvLogFile.extractLogcat2File(pid, vid, unzipErrors, clues);
            } else if (result == RESULT_CANCELLED) {
                return;
            } else {
                if (listener != null) {
                    // Nothing was transferred in this run, so progress is reported as one of one
                    // just before success.
                    listener.onDownload(1, 1);
                }
                if (listener != null) {
                    listener.onDownloadSuccess();
                }
            }
            return;
        }

        InputStream is = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        File unZipDir = new File(task.getFileDir());
        if (!unZipDir.exists()) {
            // Two attempts are made: the mount-info helper first, then File.mkdirs() as a
            // fallback. A thrown exception and a false return are reported under different
            // analytics keys but with the same CREATE_UNZIP_DIR_ERROR type.
            boolean mkdirflag = PolyvDevMountInfo.getInstance().mkdirs(unZipDir);
            if (!mkdirflag) {
                boolean result = false;
                String log = "";
                try {
                    result = unZipDir.mkdirs();
                } catch (Exception e1) {
                    log = PolyvSDKUtil.getExceptionFullMessage(e1, -1);
                    Log.e(TAG, log);
                    PolyvQOSAnalytics.error(pid, vid, "download_type_create_unzip_dir_error", "", "",
                            "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), unZipDir.getAbsolutePath());
                    /**
                     * ErrorType.CREATE_UNZIP_DIR_ERROR
                     * 原因 ：解压目录创建失败
                     */
                    if (listener != null) {
                        listener.onDownloadFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_UNZIP_DIR_ERROR, new Throwable(log)));
                    }
                    ArrayList<String> errorLogs = new ArrayList<>();
                    errorLogs.add(log);
                    ArrayList<String> clues = new ArrayList<>();
                    clues.add(unZipDir.getAbsolutePath());
                    PolyvLogFile.extractLogcat2File(pid, vid, errorLogs, clues);
                    return;
                }
                if (!result) {
                    // log is still empty on this path, because the catch above returns, so the
                    // message is just the text plus the path.
                    log += "解压目录创建失败:" + unZipDir.getAbsolutePath();
                    Log.e(TAG, log);
                    PolyvQOSAnalytics.error(pid, vid, "download_type_create_unzip_dir_failure", "", "",
                            "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), unZipDir.getAbsolutePath());
                    /**
                     * ErrorType.CREATE_UNZIP_DIR_ERROR
                     * 原因 ：解压目录创建失败
                     */
                    if (listener != null) {
                        listener.onDownloadFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_UNZIP_DIR_ERROR, new Throwable(log)));
                    }
                    ArrayList<String> errorLogs = new ArrayList<>();
                    errorLogs.add(log);
                    ArrayList<String> clues = new ArrayList<>();
                    clues.add(unZipDir.getAbsolutePath());
                    PolyvLogFile.extractLogcat2File(pid, vid, errorLogs, clues);
                    return;
                }
            }
        }

        // The temp name is the file name up to its first '.'; for example, "lesson.v2.zip" gives
        // "lesson". The file name must therefore contain a '.'.
        File tempFile = new File(task.getFileDir(), task.getFileName().substring(0, task.getFileName().indexOf(".")));

        long downloadSize = 0;
        long totalLen = 0;

        if (tempFile.exists()) {
            // The temp file's length becomes the resume offset: with 500 bytes on disk, the
            // request asks for "bytes=500-", and a new empty file asks for "bytes=0-".
            downloadSize = tempFile.length();
        } else {
            boolean success = false;
            try {
                // As with the directory, a thrown exception and a false return are reported
                // separately, with the URL, directory and name as clues.
                success = tempFile.createNewFile();
            } catch (Exception ex) {
                String log = PolyvSDKUtil.getExceptionFullMessage(ex, -1);
                Log.e(TAG, log);
                PolyvQOSAnalytics.error(pid, vid, "download_type_create_zip_tmp_file_error", "", "",
                        "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), tempFile.getAbsolutePath());
                /**
                 * ErrorType.CREATE_ZIP_TMP_FILE_ERROR
                 * 原因 ：zip临时文件创建失败
                 */
                if (listener != null) {
                    listener.onDownloadFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_ZIP_TMP_FILE_ERROR, new Throwable(log)));
                }
                ArrayList<String> errorLogs = new ArrayList<>();
                errorLogs.add(log);
                ArrayList<String> clues = new ArrayList<>();
                clues.add(task.getUrl());
                clues.add(task.getFileDir());
                clues.add(task.getFileName());
                PolyvLogFile.extractLogcat2File(pid, vid, errorLogs, clues);
                return;
            }
            if (!success) {
                String log = "zip临时文件创建失败:" + tempFile.getAbsolutePath();
                Log.e(TAG, log);
                PolyvQOSAnalytics.error(pid, vid, "download_type_create_zip_tmp_file_failure", "", "",
                        "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), tempFile.getAbsolutePath());
                /**
                 * ErrorType.CREATE_ZIP_TMP_FILE_ERROR
                 * 原因 ：zip临时文件创建失败
                 */
                if (listener != null) {
                    listener.onDownloadFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_ZIP_TMP_FILE_ERROR, new Throwable(log)));
                }
                ArrayList<String> errorLogs = new ArrayList<>();
                errorLogs.add(log);
                ArrayList<String> clues = new ArrayList<>();
                clues.add(task.getUrl());
                clues.add(task.getFileDir());
                clues.add(task.getFileName());
                PolyvLogFile.extractLogcat2File(pid, vid, errorLogs, clues);
                return;
            }
        }

        HttpURLConnection conn = null;
        try {
            final URL url = new URL(task.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            // A stalled server fails the read after 20 seconds instead of holding the thread.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("GET");
            // 断点续传，从已下载的位置继续下载
            conn.setRequestProperty("Range", "bytes=" + downloadSize + "-");
            conn.addRequestProperty("User-Agent", "polyv-android-sdk2.0.6-20171023");
            int code = conn.getResponseCode();

            // Waiting for the response code can take up to the timeouts. A cancel in that time
            // stops here, and the finally block still disconnects.
            if (cancelled) return;

            if (code == HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK) {
                Map<String, String> responseHeader = PolyvSDKUtil.getHttpResponseHeader(conn);
                String contentRange = "";
                // With a header such as "bytes 500-999/1000", the figure after the slash (1000) is
                // the full file size. Without the header, Content-Length is used, which is -1 when
                // the server sends none.
                if (responseHeader.containsKey("Content-Range")) {
                    contentRange = responseHeader.get("Content-Range");
                }
                if (contentRange.equals("")) {
                    totalLen = conn.getContentLength();
                } else {
                    String[] contentRanges = contentRange.split("/");
                    totalLen = Long.valueOf(contentRanges[1]);
                }
                // A 200 carries the whole file, whatever Range asked for, so it is written from zero.
                if (code == HttpURLConnection.HTTP_OK) {
                    downloadSize = 0;
                }

                is = new BufferedInputStream(conn.getInputStream());
                // Appends only when resuming; a fresh download, or a 200 that restarted from zero,
                // truncates the temp file.
                fos = new FileOutputStream(tempFile, downloadSize != 0);
                bos = new BufferedOutputStream(fos, 1024);
                long lastTime = System.currentTimeMillis();
                byte buffer[] = new byte[1024];
                int size;
                // Each chunk is reported raw through onStatusChange. Cumulative progress goes
                // through onDownload at most once per second; for example, chunks arriving over
                // 2.5 seconds give two throttled reports plus the final one after the loop.
                while ((size = is.read(buffer, 0, buffer.length)) >= 0) {
                    // Returning here still runs the finally block, which flushes and closes the
                    // temp file, so a later call resumes from its length.
                    if (cancelled) return;

                    bos.write(buffer, 0, size);
                    downloadSize += size;

                    if (listener != null) {
                        listener.onStatusChange(size);
                    }

                    long currentTime = System.currentTimeMillis();

                    if (currentTime - lastTime >= 1000) {
                        lastTime = currentTime;
                        if (listener != null) {
                            listener.onDownload(downloadSize, totalLen);
                        }
                    }
                }

                // With no length given, the end of the stream is the end of the file.
                if (totalLen < 0) {
                    totalLen = downloadSize;
                }
                // For example, resuming at 500 of 1000 when the stream ends after 300 more bytes
                // gives 800 against 1000. The temp file is kept, so the next call asks for
                // "bytes=800-".
                if (downloadSize != totalLen) {
                    String log = "下载长度不正确，下载的长度:" + downloadSize + "，需要下载的长度:" + totalLen;
                    Log.e(TAG, log);
                    PolyvQOSAnalytics.error(pid, vid, "download_type_download_zip_file_length_error", "", "",
                            "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), log);
                    /**
                     * ErrorType.DOWNLOAD_ZIP_FILE_LENGTH_ERROR
                     * 原因 ：zip文件下载长度错误
                     */
                    if (listener != null) {
                        listener.onDownloadFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_ZIP_FILE_LENGTH_ERROR, new Throwable(log)));
                    }
                    ArrayList<String> errorLogs = new ArrayList<>(1);
                    errorLogs.add(log);
                    ArrayList<String> clues = new ArrayList(1);
                    clues.add(tempFile.getAbsolutePath());
                    clues.add("下载的长度:" + downloadSize);
                    clues.add("需要下载的长度:" + totalLen);
                    PolyvLogFile.extractLogcat2File(pid, vid, errorLogs, clues);
                    return;
                }
                // The last figure is reported too, whatever the once-a-second limit left out.
                if (listener != null) {
                    listener.onDownload(downloadSize, totalLen);
                }
            } else if (code == 416) {
                // The temp file holds the whole zip when its length is the size the server gives
                // ("bytes */1000"): renamed and unzipped below, then success once.
                String contentRange = conn.getHeaderField("Content-Range");
                if (contentRange != null && !contentRange.endsWith("/" + downloadSize)) {
                    throw new IOException("下载长度不正确，下载的长度:" + downloadSize + "，" + contentRange);
                }
            } else {
                String log = "http code error " + code;
                Log.e(TAG, log);
                PolyvQOSAnalytics.error(pid, vid, "download_type_zip_http_code_error", "", "",
                        "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), String.valueOf(code));

                /**
                 * ErrorType.ZIP_HTTP_CODE_ERROR
                 * 原因 ：zip文件http code错误
                 */
                if (listener != null) {
                    listener.onDownloadFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.ZIP_HTTP_CODE_ERROR, new Throwable(log)));
                }
                ArrayList<String> errorLogs = new ArrayList<>();
                errorLogs.add(log);
                ArrayList<String> clues = new ArrayList<>();
                clues.add(task.getUrl());
                clues.add(String.valueOf(code));
                PolyvLogFile.extractLogcat2File(pid, vid, errorLogs, clues);
                return;
            }
        } catch (Exception ex) {
            // Covers URL, connection and read failures, and a Content-Range whose total cannot be
            // parsed; all are reported as ZIP_DOWNLOAD_ERROR with the exception itself as the
            // cause.
            String log = PolyvSDKUtil.getExceptionFullMessage(ex, -1);
            Log.e(TAG, log);
            PolyvQOSAnalytics.error(pid, vid, "download_type_zip_download_error", "", "",
                    "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), PolyvSDKUtil.getExceptionFullMessage(ex));
            /**
             * ErrorType.ZIP_DOWNLOAD_ERROR
             * 原因 ：zip文件下载失败
             */
            if (listener != null) {
                listener.onDownloadFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.ZIP_DOWNLOAD_ERROR, ex));
            }
            ArrayList<String> errorLogs = new ArrayList<>();
            errorLogs.add(log);
            ArrayList<String> clues = new ArrayList<>();
            clues.add(task.getUrl());
            PolyvLogFile.extractLogcat2File(pid, vid, errorLogs, clues);
            return;
        } finally {
            // The buffered stream is closed first so its last buffered bytes reach the file before
            // fos closes. All streams are closed before the rename below reads the file.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Reached only after a complete body or an accepted 416. renameTo reports failure by
        // returning false rather than by throwing, so the value is checked.
        boolean result = tempFile.renameTo(zipFile);

        if (!result) {
            String log = "重命名失败从" + tempFile.getAbsolutePath() + "到" + zipFile.getAbsolutePath();
            Log.e(TAG, log);
            PolyvQOSAnalytics.error(pid, vid, "download_type_zip_rename_error", "", "",
                    "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), log);
            /**
             * ErrorType.ZIP_RENAME_ERROR
             * 原因 ：zip文件重命名失败
             */
            if (listener != null) {
                listener.onDownloadFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.ZIP_RENAME_ERROR, new Throwable(log)));
            }
            ArrayList<String> errorLogs = new ArrayList<>();
            errorLogs.add(log);
            ArrayList<String> clues = new ArrayList<>();
            clues.add(tempFile.getAbsolutePath());
            clues.add(zipFile.getAbsolutePath());
            PolyvLogFile.extractLogcat2File(pid, vid, errorLogs, clues);
            return;
        }

        ArrayList<String> unzipErrors = new ArrayList<>();
        // Extracts into the same directory that holds the zip and the temp file.
        int unzipResult = unzip(zipFile, unZipDir, unzipErrors);
        if (unzipResult == RESULT_ERROR) {
            Log.e(TAG, "zip文件解压失败");
            PolyvQOSAnalytics.error(pid, vid, "download_type_unzip_file_fail", "", "",
                    "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), zipFile.getAbsolutePath(), task.getFileDir());
            /**
             * ErrorType.UNZIP_FILE_ERROR
             * 原因 ：zip文件解压失败
             */
            if (listener != null) {
                listener.onDownloadFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.UNZIP_FILE_ERROR, new Throwable("zip文件解压失败")));
            }
            ArrayList<String> clues = new ArrayList<>();
            clues.add(zipFile.getAbsolutePath());
            clues.add(task.getFileDir());
            PolyvLogFile.extractLogcat2File(pid, vid, unzipErrors, clues);
        } else if (unzipResult == RESULT_CANCELLED) {
            return;
        } else {
            if (listener != null) {
                // After a 200 or 206, the final progress was already sent when the read loop
                // ended, so only success is sent here.
                listener.onDownloadSuccess();
            }
        }
    }

    /**
     * Extracts every entry of zipFile into unZipDir. Returns RESULT_OK, RESULT_ERROR or
     * RESULT_CANCELLED. On failure the full exception message is added to unzipErrors, and
     * callers then pass that list on as the error log.
     */
    private int unzip(File zipFile, File unZipDir, ArrayList<String> unzipErrors) {
        // Stays RESULT_OK unless an exception reaches the outer catch. A cancel returns straight
        // from the inner loop, and try-with-resources closes the ZipFile on either path.
        int result = RESULT_OK;
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> zipEntryEnumeration = zip.entries();
            InputStream input = null;
            OutputStream output = null;
            while (zipEntryEnumeration.hasMoreElements()) {
                ZipEntry entry = zipEntryEnumeration.nextElement();
                String zipEntryName = entry.getName();
                // Entry names are joined onto the directory as given. A name like "../x" resolves
                // outside it, so the check below throws an IOException and extraction ends with
                // RESULT_ERROR, leaving earlier entries on disk.
                String outputPath = unZipDir + File.separator + zipEntryName;
                File file = new File(outputPath);
                try {
                    // 防止条目名称跳出解压目录
                    if (!file.getCanonicalPath().startsWith(unZipDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("zip entry outside target dir: " + zipEntryName);
                    }
                    // 目录条目只建目录，文件条目先建其上级目录
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // Zip archives may list a file entry before its directory entry, or with no
                    // directory entry at all, so the parent directory is created here.
                    file.getParentFile().mkdirs();
                    input = new BufferedInputStream(zip.getInputStream(entry));
                    // Any existing file at the same path is overwritten, which is what lets a
                    // repeated extraction after an earlier failure succeed.
                    output = new BufferedOutputStream(new FileOutputStream(file));
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = input.read(buf)) != -1) {
                        if (cancelled) {
                            // Entries already written stay on disk, and download() reports nothing
                            // for a cancelled extraction.
                            return RESULT_CANCELLED;
                        }
                        output.write(buf, 0, len);
                    }
                } finally {

                    // Runs for every entry, including directory entries skipped with continue and
                    // entries cut short by an exception or a cancel.
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                }
            }
        } catch (Exception e) {
            String exceptionFullMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            Log.e(TAG, exceptionFullMessage);
            result = RESULT_ERROR;
            // A null list is allowed and only drops the message, which was already written to
            // logcat above.
            if (unzipErrors != null) {
                unzipErrors.add(exceptionFullMessage);
            }
        }
        return result;
    }

    public void removeListener() {
        // Later events of a running download are dropped, because each callback site checks the
        // field for null at the moment it fires.
        listener = null;
    }
}
