/*
 * Downloads one video for offline play and deletes what such downloads left behind. start checks
 * the id, the account, permissions and directories on the caller's thread, then queues work on a
 * one-thread executor. That work first cancels any running task, then submits a DownloadTask to a
 * second one-thread executor. The task fetches the video's description and picks a zip package, an
 * HLS playlist with its segments, or a single file, going by the URL's ending. It hands the
 * transfer to a sub-downloader and, when that succeeds, stores questions, key, playlist,
 * description JSON, and cover and subtitle files. Stop and delete requests go through the same
 * first executor, so they run in the order they were made, and the running task, the shared speed
 * monitor and the downloading flag are the state they share.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.database.question.QuestionDatabaseService;
import com.easefun.polyvsdk.database.video.VideoDatabaseService;
import com.easefun.polyvsdk.download.Multimedia;
import com.easefun.polyvsdk.download.PolyvDownloadCallback;
import com.easefun.polyvsdk.download.PolyvDownloadSpeedMonitor;
import com.easefun.polyvsdk.download.M3u8Downloader;
import com.easefun.polyvsdk.download.VideoDownloader;
import com.easefun.polyvsdk.download.ZipDownloader;
import com.easefun.polyvsdk.download.PolyvDownloaderBase;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;
import com.easefun.polyvsdk.download.util.PolyvDownloaderUtils;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.util.PolyvDnsUtil;
import com.easefun.polyvsdk.video.PolyvVideoUtil;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;
import com.easefun.polyvsdk.vo.PolyvVideoJSONVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 该类用于下载点播视频，可获得攻视频下载速度。
 *
 * 使用说明： 
 *   1.先设置视频下载的监听IPolyvDownloaderProgressListener，以便处理下载过程中的状态。 
 *   2.调用start()方法开始执行。 
 *   3.调用stop()方法中断下载过程。
 */
public class PolyvDownloader extends PolyvDownloaderBase implements IPolyvDownloader {
	/**
	 * Tag for the Log.e calls of the outer class and its tasks.
	 */
	private static final String logTag = PolyvDownloader.class.getSimpleName();
	/**
	 * The id is used three ways: its first ten characters must equal the client's user id, the
	 * part before the first underscore names the saved files, and deleteVideoFiles takes the part
	 * before the last underscore.
	 */
	private final String vid;// 要下载的视频ID
	/**
	 * Requested definition, 1-based; a task lowers it to the video's dfNum when it asks for more,
	 * and indexes the per-definition lists with definition minus one.
	 */
	private int definition = 0;// 要下载的视频清晰度
	/**
	 * A null value passes the constructor but makes start fail with HLS_SPEED_TYPE_IS_NULL.
	 */
	private Video.HlsSpeedType speedType = Video.HlsSpeedType.SPEED_1X;// 要下载的视频播放速度
	/**
	 * Read once when the downloader is built, and passed with vid to every failure callback, QOS
	 * report and log file.
	 */
	private final String pid;// 发送日志用的

	/**
	 * Holds the application context, or null, which makes start skip the network and storage
	 * checks.
	 */
	private Context context;// 上下文对象，用于检查网络及存储权限
	/**
	 * One monitor serves every sub-downloader of this downloader: a task starts it just before a
	 * transfer, and it is stopped when that transfer releases its listener or when a StopTask
	 * runs.
	 */
	private PolyvDownloadSpeedMonitor speedMonitor = null;// 下载网速统计的封装类
	/** 是否回调已下载的进度 **/
	private boolean progressCallbackEnabled = true;

	/** 工作者线程 **/
	private ExecutorService executor = null;
	/**
	 * Runs DownloadTask; created on the worker thread the first time it is needed, and again after
	 * a stop that shut it down.
	 */
	private ExecutorService downloadExecutor = null;
	/**
	 * The most recent task; replaced by start's queued work and cleared by StopTask, so it is
	 * written only on the worker thread.
	 */
	private DownloadTask downloadTask = null;

	/**
	 * 构造函数
	 *
	 * @param vid
	 *            视频ID
	 * @param definition
	 *            下载清晰度
	 * @param speedType
	 *            下载的播放速度
	 */
	@Deprecated
	public PolyvDownloader(String vid, int definition, Video.HlsSpeedType speedType) {
		super();
		this.vid = vid;
		this.definition = definition;
		this.speedType = speedType;

		this.pid = PolyvSDKUtil.getPid();

		// 开启线程
		executor = newIdleEndingExecutor();
		// 初始化下载网速检测监听器
		speedMonitor = new PolyvDownloadSpeedMonitor();
	}

	@Deprecated
	public PolyvDownloader(String vid, int definition) {
		this(vid, definition, Video.HlsSpeedType.SPEED_1X);
	}

	/**
	 * One thread in order, which ends after a minute idle, so a downloader no longer used holds
	 * no thread.
	 */
	private static ExecutorService newIdleEndingExecutor() {
		// With one core thread, one maximum thread and an unbounded queue, tasks run strictly one
		// after another in submission order, and execute never blocks the caller.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// Lets even the single core thread end after sixty idle seconds; the next execute starts a
		// fresh thread, so the executor stays usable without a shutdown.
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}

	/**
	 * 是否正在下载中
	 */
	@Override
	public boolean isDownloading() {
		// Reads the base class flag, which the task sets true when it begins and StopTask sets
		// false.
		return getDownloading();
	}

	/**
	 * 开始下载视频。<br/>
	 */
	@Override
	public void start() {
		// Passing null skips the network and permission checks, while every other check still
		// runs.
		start(null);
	}

	/**
	 * 开始下载视频。<br/>
	 *
	 * @param context
	 *            用于检查网络和存储权限的上下文对象，可为null
	 */
	@Override
	public void start(Context context) {
		// 上下文对象
		if (context != null) {
			// Only the application context is kept, so an activity passed in is not held after
			// start returns.
			this.context = context.getApplicationContext();
		} else {
			// Cleared so that checks enabled by an earlier start with a context do not carry over
			// to this one.
			this.context = null;
		}

		// 调用开始下载前的监听，判断是否可以下载
		if (!callBeforeStartListener()) {
			// A veto from the before-start listener ends start with neither a start callback nor a
			// failure callback.
			return;
		}

		// 调用开始下载的监听
		callStartListener();

		// 验证vid
		if (TextUtils.isEmpty(vid)) {
			// Since callStartListener has already run, every failure from here follows a start
			// callback. Each failure returns before any work is queued, so an earlier download
			// still running is not stopped by it.
			Log.e(logTag, "vid is null");
			callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VID_IS_NULL,
					new Throwable("vid is null")), pid, vid);
			return;
		} else if (!PolyvSDKUtil.validateVideoId(vid)) {
			Log.e(logTag, "vid error");
			callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VID_ERROR,
					new Throwable("vid error")), pid, vid);
			return;
		}

		// 验证userid
		String userId = vid.substring(0, 10);
		// The account check compares prefixes: a vid whose first ten characters differ from the
		// client's user id, such as the id of another account's video, fails with NOT_PERMISSION.
		if (!PolyvSDKClient.getInstance().getUserId().equals(userId)) {
			Log.e(logTag, "没有权限，不能下载该视频");
			callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_PERMISSION,
					new Throwable("没有权限，不能下载该视频")), pid, vid);
			return;
		}

		// 验证speedType
		if (speedType == null) {
			Log.e(logTag, "视频速度为null");
			callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.HLS_SPEED_TYPE_IS_NULL,
					new Throwable("视频速度为null")), pid, vid);
			return;
		}

		if (this.context != null) {
			// 判断网络是否开启
			if (!PolyvSDKUtil.isOpenNetwork(this.context)) {
				Log.e(logTag, "没有打开网络");
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NETWORK_DENIED,
						new Throwable("没有打开网络")), pid, vid);
				return;
			}

			// 检查写入sd卡的权限
			if (ContextCompat.checkSelfPermission(this.context,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// 拒绝写入sd卡
				Log.e(logTag, "拒绝写入SD卡");
				// Storage has two separate checks: this runtime permission and, only when it is
				// granted, the app-op check below. A refusal by either reports
				// WRITE_EXTERNAL_STORAGE_DENIED.
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.WRITE_EXTERNAL_STORAGE_DENIED,
						new Throwable("拒绝写入SD卡")), pid, vid);
				return;
			}

			// 检查是否对sd卡有写入权限
			if (!PolyvSDKUtil.checkOpWriteExternalStorage(this.context)) {
				// 拒绝写入sd卡
				Log.e(logTag, "拒绝写入SD卡");
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.WRITE_EXTERNAL_STORAGE_DENIED,
						new Throwable("拒绝写入SD卡")), pid, vid);
				return;
			}
		}

		// 验证下载目录
		File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
		// The directory comes from the client singleton; null means it was never set, and nothing
		// is created.
		if (downloadDir == null) {
			Log.e(logTag, "下载文件目录未设置");
			callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_DIR_IS_NUll,
					new Throwable("下载文件目录未设置")), pid, vid);
			return;
		}
		// 创建下载目录
		if (!PolyvDevMountInfo.getInstance().mkdirs(downloadDir)) {
			// 创建目录失败
			boolean mkdirs;
			// The mount-info helper is tried first, and File.mkdirs only when the helper returns
			// false. An exception from File.mkdirs is reported with the directory path in the
			// error file list.
			try {
				mkdirs = downloadDir.mkdirs();
			} catch (Exception e) {
				String errorMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
				Log.e(logTag, errorMessage);
				List<String> errorMessageList = new ArrayList<>();
				errorMessageList.add(errorMessage);
				List<String> errorFiles = new ArrayList<>();
				errorFiles.add(downloadDir.getAbsolutePath());
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR,
						e), pid, vid,
						errorMessageList, errorFiles);
				return;
			}
			// File.mkdirs returns false when it cannot create the path, and also when the
			// directory already exists; either way NOT_CREATE_DIR is reported with the path.
			if (!mkdirs) {
				String errorMessage = "不能创建下载目录" + downloadDir.getAbsolutePath();
				Log.e(logTag, errorMessage);
				List<String> errorMessageList = new ArrayList<>();
				errorMessageList.add(errorMessage);
				List<String> errorFiles = new ArrayList<>();
				errorFiles.add(downloadDir.getAbsolutePath());
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR,
						new Throwable(errorMessage)), pid, vid,
						errorMessageList, errorFiles);
				return;
			}
		} // 创建目录成功

		// 验证附加资源目录
		File extraResourceDir = PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(vid);
		// Each vid has its own directory for cover and subtitle files. It is created here, so
		// downloadExtras can later write into it without creating it.
		if (extraResourceDir == null) {
			Log.e(logTag, "附加资源目录未设置");
			callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.EXTRA_DIR_IS_NUll,
					new Throwable("附加资源目录未设置")), pid, vid);
			return;
		}
		// 创建附加资源目录
		if (!PolyvDevMountInfo.getInstance().mkdirs(extraResourceDir)) {
			// 创建目录失败
			boolean mkdirs;
			try {
				mkdirs = extraResourceDir.mkdirs();
			} catch (Exception e) {
				String errorMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
				Log.e(logTag, errorMessage);
				List<String> errorMessageList = new ArrayList<>();
				errorMessageList.add(errorMessage);
				List<String> errorFiles = new ArrayList<>();
				errorFiles.add(extraResourceDir.getAbsolutePath());
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_EXTRA_DIR,
						e), pid, vid,
						errorMessageList, errorFiles);
				return;
			}
			if (!mkdirs) {
				String errorMessage = "不能创建附加资源目录" + extraResourceDir.getAbsolutePath();
				Log.e(logTag, errorMessage);
				List<String> errorMessageList = new ArrayList<>();
				errorMessageList.add(errorMessage);
				List<String> errorFiles = new ArrayList<>();
				errorFiles.add(extraResourceDir.getAbsolutePath());
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_EXTRA_DIR,
						new Throwable(errorMessage)), pid, vid,
						errorMessageList, errorFiles);
				return;
			}
		} // 创建附加资源目录成功

		// 创建nomedia文件
		File nomediaFile = new File(downloadDir, ".nomedia");
		// A .nomedia file, a platform convention, keeps the media scanner out of the download
		// directory; it is created once and left alone on later starts.
		if (!nomediaFile.exists()) {
			boolean createNewFile;
			try {
				createNewFile = nomediaFile.createNewFile();
			} catch (IOException e) {
				String errorMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
				Log.e(logTag, errorMessage);
				// Unlike the directory failures, a .nomedia failure is also sent as a QOS error
				// before the failure callback.
				PolyvQOSAnalytics.error(pid, vid,
						"download_type_create_nomedia_error", "", "", "", "",
						PolyvQOSAnalytics.getQOSAnalyticsParam(), PolyvSDKUtil.getExceptionFullMessage(e));
				List<String> errorMessageList = new ArrayList<>();
				errorMessageList.add(errorMessage);
				List<String> errorFiles = new ArrayList<>();
				errorFiles.add(nomediaFile.getAbsolutePath());
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_NOMEDIA_ERROR,
						e), pid, vid,
						errorMessageList, errorFiles);
				return;
			}
			if (!createNewFile) {
				// 创建nomedia文件失败
				String errorMessage = "创建nomedia文件失败" + nomediaFile.getAbsolutePath();
				Log.e(logTag, errorMessage);
				PolyvQOSAnalytics.error(pid, vid,
						"download_type_create_nomedia_error", "", "", "", "",
						PolyvQOSAnalytics.getQOSAnalyticsParam(), errorMessage);
				List<String> errorMessageList = new ArrayList<>();
				errorMessageList.add(errorMessage);
				List<String> errorFiles = new ArrayList<>();
				errorFiles.add(nomediaFile.getAbsolutePath());
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_NOMEDIA_ERROR,
						new Throwable(errorMessage)), pid, vid,
						errorMessageList, errorFiles);
				return;
			}
		} // 创建nomedia文件成功

		// 先停止当前的下载任务，不回调停止监听
		stopAsync(false, true);
		// Task creation runs on the worker thread, after the StopTask queued just before it.
		executor.execute(new Runnable() {
			public void run() {
				// Null on first use and after a stop(true) has shut it down.
				if (downloadExecutor == null) {
					downloadExecutor = newIdleEndingExecutor();
				}
				// progressCallbackEnabled is read when this runs, not when start was called, so a
				// change made in between still applies.
				downloadTask = new DownloadTask(pid, vid, definition, speedType, progressCallbackEnabled);
				// Running the task on a separate executor keeps the worker thread free, so a later
				// stop can run and cancel this task while it waits on network calls.
				downloadExecutor.submit(downloadTask);
			}
		});
	}

	/**
	 * 停止下载
	 */
	@Override
	public void stop() {
		// Keeps the progress listeners, so a later start reports to them again.
		stop(false);
	}

	/**
	 * 停止下载
	 */
	@Override
	public void stop(boolean removeProgressListener) {
		// Passing true also shuts down the download executor and clears the listeners; either way
		// the stop listener call is requested.
		stopAsync(removeProgressListener, false);
	}

	/**
	 * 异步执行停止下载<br/>
	 *
	 * @param removeProgressListener
	 *            是否移除下载回调
	 * @param skipCallStopListener
	 *            是否跳过callStopListener
	 */
	private void stopAsync(boolean removeProgressListener, boolean skipCallStopListener) {
		// Returns at once; the StopTask runs after any start or delete work already queued.
		executor.execute(new StopTask(removeProgressListener, skipCallStopListener));
	}

	/**
	 * 停止操作在工作者线程中执行
	 */
	private class StopTask implements Runnable {
		/**
		 * Filled from removeProgressListener: true shuts down the download executor and clears the
		 * listeners.
		 */
		private boolean shutdownExecutor = false;
		/**
		 * True when start or deleteVideo issue the stop, so only the public stop methods lead to
		 * the stop listener.
		 */
		private boolean skipStopCallback = false;

		/**
		 * 构造函数
		 * 
		 * @param shutdownExecutor
		 *            是否关闭线程池
		 * @param skipStopCallback
		 *            是否跳过callStopListener
		 */
		StopTask(boolean shutdownExecutor, boolean skipStopCallback) {
			this.shutdownExecutor = shutdownExecutor;
			this.skipStopCallback = skipStopCallback;
		}

		@Override
		public void run() {
			// Null before the first start and after an earlier stop; then only the monitor and the
			// flag are reset.
			if (downloadTask != null) {
				// 调用stop
				downloadTask.cancel();
				// Cleared so that isCallbackProgressWhereExists and a later StopTask leave the
				// canceled task alone.
				downloadTask = null;
			}

			// 停止下载统计的封装类. After the cancel, so that a sub-downloader started just before
			// it leaves no monitor running.
			speedMonitor.stop();

			// Cleared even when no task was running, so isDownloading reads false after any stop.
			setDownloading(false);

			// shutdown lets a running task return on its own while refusing new ones; nulling the
			// field makes the next start build a fresh executor.
			if (shutdownExecutor) {
				if (downloadExecutor != null) {
					downloadExecutor.shutdown();
					downloadExecutor = null;
				}
				// 移除下载信息监听
				clearListener();
			}

			// 回调用户
			if (!skipStopCallback) {
				callStopListener();
			}
		}
	}

	/**
	 * 设置一个监听器，该监听器会回调当前下载速度
	 */
	@Override
	public void setPolyvDownloadSpeedListener(IPolyvDownloaderSpeedListener polyvDownloadSpeedListener) {
		// The listener goes to the shared monitor, so it survives starts and stops of this
		// downloader.
		speedMonitor.setSpeedListener(polyvDownloadSpeedListener);
	}

	@Override
	public void isCallbackProgressWhereExists(boolean callbackProgressWhereExists) {
		// Stored for tasks that start creates later.
		this.progressCallbackEnabled = callbackProgressWhereExists;
		// Also forwarded to a running task, where only an HLS playlist download applies it.
		if (downloadTask != null) {
			downloadTask.setProgressCallback(callbackProgressWhereExists);
		}
	}

	@Override
	public boolean isCallbackProgressWhereExists() {
		return progressCallbackEnabled;
	}

	@Override
	public void setSpeedCallbackInterval(int milliSecond) {
		// Interval in milliseconds between speed callbacks, kept in the monitor.
		speedMonitor.setIntervalMillis(milliSecond);
	}

	@Override
	public int getSpeedCallbackInterval() {
		return speedMonitor.getIntervalMillis();
	}

	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * 删除下载的视频<br/>
	 * 
	 * 此方法在PolyvDownloader对象构造函数使用的视频ID、集清晰度、播放速度
	 */
	@Override
	public boolean deleteVideo() {
		// Deletes with the vid, definition and speed given to the constructor.
		return deleteVideo(vid, definition, speedType);
	}

	/**
	 * 删除下载的视频<br/>
	 *
	 * @param definition
	 */
	@Override
	public boolean deleteVideo(String vid, int definition) {
		// Deletes only the normal-speed files of that definition.
		return deleteVideo(vid, definition, Video.HlsSpeedType.SPEED_1X);
	}

	/**
	 * 删除下载的视频<br/>
	 *
	 * @param definition
	 */
	@Override
	public boolean deleteVideo(String vid, final int definition, final Video.HlsSpeedType speedType) {
		// True only means the request passed its checks and deletion was queued. Files and records
		// are removed later on the worker thread, and failures there are only logged.
		boolean isDeleteSuccess = false;

		// 先停止删除的视频
		stopAsync(true, true);

		// The stop queued above cancels any task, shuts down its executor and clears the listeners
		// without a stop callback. If a check here fails, that stop stays in effect, and a log
		// file is written instead of calling a listener.
		if (!PolyvSDKUtil.validateVideoId(vid)) {
			String errorMessage = "删除视频，vid错误" + vid;
			Log.e(logTag, errorMessage);
			List<String> errorMessageList = new ArrayList<>();
			errorMessageList.add(errorMessage);
			PolyvLogFile.extractLogcat2File(pid, vid, errorMessageList);
		} else if (PolyvBitRate.getBitRate(definition) == null) {
			String errorMessage = "删除视频，码率错误" + definition;
			Log.e(logTag, errorMessage);
			List<String> errorMessageList = new ArrayList<>();
			errorMessageList.add(errorMessage);
			PolyvLogFile.extractLogcat2File(pid, vid, errorMessageList);
		} else if (PolyvSDKClient.getInstance().getDownloadDir() == null) {
			Log.e(logTag, "删除视频，下载目录未设置");
			List<String> errorMessageList = new ArrayList<>();
			errorMessageList.add("删除视频，下载目录未设置");
			PolyvLogFile.extractLogcat2File(pid, vid, errorMessageList);
		} else {
			// 删除视频文件及数据库的视频信息
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// Files first, then this vid's question and video records; the records are
					// removed even when deleteVideoFiles stops on a null speed type or an unset
					// directory.
					deleteVideoFiles(vid, definition, speedType);
					PolyvSDKClient.getInstance().getQuestionDBService().deleteQuestionByVid(vid);
					PolyvSDKClient.getInstance().getVideoDBService().deleteVideo(vid);
				}
			});
			isDeleteSuccess = true;
		}

		return isDeleteSuccess;
	}

	/**
	 * 删除下载的视频<br/>
	 *
	 * @param definition
	 */
	private void deleteVideoFiles(String vid, int definition, Video.HlsSpeedType speedType) {
		// The checks repeat those of deleteVideo because this runs later on the worker thread; the
		// null speed type is checked only here.
		if (!PolyvSDKUtil.validateVideoId(vid)) {
			String errorMessage = "删除视频，vid错误" + vid;
			Log.e(logTag, errorMessage);
			List<String> errorMessageList = new ArrayList<>();
			errorMessageList.add(errorMessage);
			PolyvLogFile.extractLogcat2File(pid, vid, errorMessageList);
		} else if (PolyvBitRate.getBitRate(definition) == null) {
			String errorMessage = "删除视频，码率错误" + definition;
			Log.e(logTag, errorMessage);
			List<String> errorMessageList = new ArrayList<>();
			errorMessageList.add(errorMessage);
			PolyvLogFile.extractLogcat2File(pid, vid, errorMessageList);
		} else if (speedType == null) {
			String errorMessage = "删除视频，视频播放速度为空";
			Log.e(logTag, errorMessage);
			List<String> errorMessageList = new ArrayList<>();
			errorMessageList.add(errorMessage);
			PolyvLogFile.extractLogcat2File(pid, vid, errorMessageList);
		} else {
			// 下载顶级目录
			File topDownloadDir = PolyvSDKClient.getInstance().getDownloadDir();
			// Checked again, since the client's directory may change between queuing and running.
			if (topDownloadDir == null) {
				Log.e(logTag, "删除视频，下载目录未设置");
				List<String> errorMessageList = new ArrayList<>();
				errorMessageList.add("删除视频，下载目录未设置");
				PolyvLogFile.extractLogcat2File(pid, vid, errorMessageList);
				return;
			}
			String topDownloadDirPathName = topDownloadDir.getAbsolutePath();
			// 截取出主video id
			String partVideoId = vid.substring(0, vid.lastIndexOf("_"));

			// The main id above is everything before the last underscore, so abc_d gives abc. With
			// definition 3 at normal speed the names become <dir>/abc_3.m3u8, .key and .json, plus
			// the directory <dir>/abc_3; at 1.5x each gets the speed name and an underscore in
			// front.
			StringBuilder m3u8FileName = new StringBuilder();
			StringBuilder keyFileName = new StringBuilder();
			StringBuilder videoJsonFileName = new StringBuilder();
			StringBuilder m3u8Directory = new StringBuilder();// 下载m3u8文件的保存目录
			m3u8FileName.append(topDownloadDirPathName).append(File.separator);
			keyFileName.append(topDownloadDirPathName).append(File.separator);
			videoJsonFileName.append(topDownloadDirPathName).append(File.separator);
			m3u8Directory.append(topDownloadDirPathName).append(File.separator);

			// 如果是1.5倍速的文件名字
			if (speedType == Video.HlsSpeedType.SPEED_1_5X) {
				m3u8FileName.append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_");
				keyFileName.append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_");
				videoJsonFileName.append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_");
				m3u8Directory.append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_");
			}
			m3u8FileName.append(partVideoId).append("_").append(definition).append(".m3u8");
			keyFileName.append(partVideoId).append("_").append(definition).append(".key");
			videoJsonFileName.append(partVideoId).append("_").append(definition).append(".json");
			m3u8Directory.append(partVideoId).append("_").append(definition);

			// 删除关联的m3u8文件
			File m3u8File = new File(m3u8FileName.toString());
			if (m3u8File.exists()) {
				m3u8File.delete();
			}
			// 删除下载m3u8文件的外域密钥文件的保存文件
			File keyFile = new File(keyFileName.toString());
			if (keyFile.exists()) {
				keyFile.delete();
			}
			// 删除下载视频信息文件的保存文件
			File videoJsonFile = new File(videoJsonFileName.toString());
			if (videoJsonFile.exists()) {
				videoJsonFile.delete();
			}
			// 删除m3u8文件目录
			File m3u8DirectoryFile = new File(m3u8Directory.toString());
			// The same directory that parseTsUrls fills with segments and, at normal speed, that
			// saveKeyPlaylistAndVideoJson writes the playlist, key and JSON into.
			PolyvDownloaderUtils.deleteDir(m3u8DirectoryFile);

			// 删除关联的mp4文件或目录
			String mp4FilePathName = topDownloadDirPathName + File.separator + partVideoId + "_" + definition + ".mp4";
			// The mp4 names carry no speed prefix, so they are tried whatever speedType is.
			String mp4FileDirPathName = topDownloadDirPathName + File.separator + partVideoId + "_" + definition;
			// 删除关联的mp4文件
			File mp4File = new File(mp4FilePathName);
			if (mp4File.exists()) {
				mp4File.delete();
			}
			// 删除关联的目录
			File mp4FileDir = new File(mp4FileDirPathName);
			if (mp4FileDir.exists()) {
				// File.delete removes a directory only when it is empty.
				mp4FileDir.delete();
			}

			// 删除关联的zip文件或目录
			String zipFilePathName = topDownloadDirPathName + File.separator + "package_" + partVideoId + "_" + definition + ".zip";
			// Package names put a package_ prefix before the same main id and definition.
			String zipFileDirPathName = topDownloadDirPathName + File.separator + "package_" + partVideoId + "_" + definition;

			// 删除关联的zip文件
			File zipFile = new File(zipFilePathName);
			if (zipFile.exists()) {
				zipFile.delete();
			}
			// 删除关联的目录
			File zipFileDir = new File(zipFileDirPathName);
			if (zipFileDir.exists()) {
				zipFileDir.delete();
			}

			// 删除单独视频文件
			File singleVideo = PolyvVideoUtil.validateVideo(vid, definition);
			// validateVideo returns the file it finds for this vid and definition, or null when
			// there is none.
			if (singleVideo != null) {
				singleVideo.delete();
			}

			// 如果已经不再有任何的文件与该视频有关联,删除附加资源目录(包括封面图以及字幕)
			// 如果其他码率的文件还存在，不应删除附加资源目录
			StringBuilder validateFileName = new StringBuilder();
			StringBuilder validateM3UFileName = new StringBuilder();
			StringBuilder validateMp4FileName = new StringBuilder();
			// Scans every other definition from the lowest to the highest bitrate number; with a
			// range of 1 to 3 and definition 2 it checks 1, then 3. The first normal playlist,
			// 1.5x playlist, mp4 or validated file found for one of them keeps the shared
			// directory.
			boolean isDeleteExtraResourceDir = true;
			int startBitrate = PolyvBitRate.getMinBitRate().getNum();
			int endBitrate = PolyvBitRate.getMaxBitRate().getNum();
			for (int i = startBitrate; i <= endBitrate; i++) {
				if (i == definition) {
					continue;
				}

				// Each builder is emptied and refilled for each definition instead of allocating a
				// new one.
				validateFileName.delete(0, validateFileName.length());
				validateFileName.append(topDownloadDirPathName).append(File.separator).append(partVideoId).append("_").append(i).append(".m3u8");

				File validateFile = new File(validateFileName.toString());
				if (validateFile.exists()) {
					isDeleteExtraResourceDir = false;
					break;
				} else {
					validateM3UFileName.delete(0, validateM3UFileName.length());
					validateM3UFileName.append(topDownloadDirPathName).append(File.separator).append(Video.HlsSpeedType.SPEED_1_5X.getName()).append("_").append(partVideoId).append("_").append(i).append(".m3u8");
					validateFile = new File(validateM3UFileName.toString());
					if (validateFile.exists()) {
						isDeleteExtraResourceDir = false;
						break;
					} else {
						validateMp4FileName.delete(0, validateMp4FileName.length());
						validateMp4FileName.append(topDownloadDirPathName).append(File.separator).append(partVideoId).append("_").append(i).append(".mp4");
						validateFile = new File(validateMp4FileName.toString());
						if (validateFile.exists()) {
							isDeleteExtraResourceDir = false;
							break;
						} else if (PolyvVideoUtil.validateVideo(vid, i) != null) {
							isDeleteExtraResourceDir = false;
							break;
						}
					}
				}
			}

			// 删除附加资源目录(包括封面图以及字幕)
			if (isDeleteExtraResourceDir) {
				// Reached only when no other definition left a file, since cover and subtitles are
				// shared by all definitions.
				File extraResourceDir = PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(vid);
				PolyvDownloaderUtils.deleteDir(extraResourceDir);
			}
		}
	}

	/**
	 * 删除视频(包括删除附加资源目录)<br/>
	 *
	 * @param vid
	 * @deprecated PolyvDownloaderUtils的deleteVideo方法替换
	 */
	@Deprecated
	public static void deleteVideo(String vid) {
		// Static and tied to no instance, so it neither stops a running download nor uses a
		// downloader's executor.
		PolyvDownloaderUtils.deleteVideo(vid);
	}

	/**
	 * 获取互动视频的问答数据，三次尝试，每次超时10秒
	 *
	 * @return 问答数据的JSON，都失败时为空
	 */
	public static String getQuestionJson(String vid, List<String> errorMessageList, List<String> errorFiles) {
		// An empty string is returned when all attempts fail; errors from each attempt go through
		// the caller's lists handed to getUrl2String.
		String questionJSON = "";
		// Up to three tries, one right after another with no wait, each with ten-second connect
		// and read timeouts.
		int attempts = 3;
		while (attempts > 0) {
			String questionURL = "http://v.vod-service.example/uc/exam/get?vid=" + vid;
			questionJSON = PolyvSDKUtil.getUrl2String(questionURL, 10000, 10000, errorMessageList, errorFiles);
			// The first non-empty response ends the loop; otherwise the last, empty result is
			// returned.
			if (!TextUtils.isEmpty(questionJSON)) {
				break;
			}
			attempts--;
		}
		return questionJSON;
	}

	/**
	 * 下载任务，在下载线程中执行，与处理启动和停止的工作者线程分开。
	 */
	private class DownloadTask implements Runnable {
		/**
		 * 视频信息
		 */
		private PolyvVideoVO videoVO = null;
		/**
		 * 视频信息的json内容
		 */
		private String body = "";
		/**
		 * 附加资源（封面图、字幕）的地址
		 */
		private List<String> extraUrls = null;

		/**
		 * 下载m3u8视频的ts文件
		 */
		private M3u8Downloader m3u8Downloader = null;
		/**
		 * 下载mp4视频
		 */
		private VideoDownloader mp4Downloader = null;
		/**
		 * 下载zip视频
		 */
		private ZipDownloader zipDownloader = null;

		/**
		 * 是否已经停止下载，默认false
		 */
		private volatile boolean canceled = false;
		/**
		 * 增加进度数，默认true
		 */
		private boolean countProgress = true;
		/**
		 * 当前进度
		 */
		private long progressDone = 0l;
		/**
		 * 最大进度
		 */
		private long progressTotal = 0l;
		/**
		 * 是否需要回调已经下载过的进度数
		 */
		private boolean callbackProgress = true;

		/**
		 * 进行日志用的
		 */
		private final String pid;
		/**
		 * 下载视频ID
		 */
		private final String vid;
		/**
		 * 下载的清晰度
		 */
		private int definition;
		/**
		 * 下载视频的速度
		 */
		private final Video.HlsSpeedType speedType;

		/**
		 * 构造函数
		 *
		 * @param definition
		 *            下载的清晰度
		 * @param speedType
		 *            下载视频的速度
		 */
		DownloadTask(String pid, String vid, int definition, Video.HlsSpeedType speedType, boolean callbackProgress) {
			// callbackProgress is a copy taken at creation; a later change reaches the task only
			// through setProgressCallback.
			this.pid = pid;
			this.vid = vid;
			this.definition = definition;
			this.speedType = speedType;
			this.callbackProgress = callbackProgress;
		}

		/**
		 * 停止下载任务
		 */
		synchronized void cancel() {
			/* 停止所有下载 */
			canceled = true;
			// canceled is set first, so loops and steps that check it stop even when no
			// sub-downloader exists yet. Each sub-downloader is stopped, its listener detached and
			// its field nulled, so it no longer drives this task.
			if (m3u8Downloader != null) {
				m3u8Downloader.stop();
				m3u8Downloader.clearListener();
				m3u8Downloader = null;
			}
			// 停止mp4下载
			if (mp4Downloader != null) {
				mp4Downloader.stop();
				mp4Downloader.clearListener();
				mp4Downloader = null;
			}
			// 停止zip下载
			if (zipDownloader != null) {
				// The zip downloader uses cancel and removeListener for the same two steps.
				zipDownloader.cancel();
				zipDownloader.removeListener();
				zipDownloader = null;
			}
		}

		/**
		 * Starts the speed monitor for a sub-downloader about to run, unless the task is canceled.
		 * Under the task's lock, a cancel either came first and is seen here, or comes after and
		 * finds the new sub-downloader to stop.
		 */
		private synchronized boolean startMonitorUnlessCanceled() {
			if (canceled) {
				return false;
			}
			speedMonitor.start();
			return true;
		}

		/**
		 * 设置能否回调当前已经下载过的进度
		 *
		 * @param progressCallback
		 */
		void setProgressCallback(boolean progressCallback) {
			// Only the HLS downloader takes this setting; mp4 and zip downloads report progress
			// regardless.
			if (m3u8Downloader != null) {
				m3u8Downloader.setCallbackProgress(progressCallback);
			}
		}

		/**
		 * 下载任务都在工作者线程中做处理
		 */
		@Override
		public void run() {
			// The download thread runs at background priority, so transfers give way to the UI
			// thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// 如果在下载视频前，用户已经点击了停止，则不进行下载
			if (canceled) {
				return;
			}

			// 设置下载状态为开始
			setDownloading(true);

			// 获取视频信息
			String url = "";
			List<String> errorMessageList = new ArrayList<>();
			List<String> errorFiles = new ArrayList<>();
			// A blocking request for the video description, so cancellation is checked right after
			// it. Its errors go into the two lists passed along with the failure.
			PolyvVideoJSONVO videoJSONVO = PolyvSDKUtil.getVideoJSONVO(vid, errorMessageList, errorFiles);
			if (canceled) {
				return;
			}
			if (videoJSONVO == null) {
				Log.e(logTag, "get video info error");
				PolyvQOSAnalytics.error(pid, vid, "download_type_get_video_info_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam());
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.GET_VIDEO_INFO_ERROR,
						new Throwable("加载视频失败，请重试")), pid, vid, errorMessageList,
						errorFiles);
				return;
			}
			videoVO = videoJSONVO.getVideoVO();
			body = videoJSONVO.getBody();
			// The description may arrive but hold no video, which is reported apart from a failed
			// request.
			if (videoVO == null) {
				Log.e(logTag, "video is null");
				PolyvQOSAnalytics.error(pid, vid, "download_type_video_is_null", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam());
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_NULL,
						new Throwable("加载视频失败，请重试")), pid, vid, errorMessageList,
						errorFiles);
				return;
			} else if (videoVO.getStatus() < 60) {
				String errorMessage = "视频状态错误" + videoVO.getStatus();
				Log.e(logTag, errorMessage);
				PolyvQOSAnalytics.error(pid, vid, "download_type_video_status_error", "", "", "", "",
						PolyvQOSAnalytics.getQOSAnalyticsParam(), String.valueOf(videoVO.getStatus()));
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_STATUS_ERROR,
						new Throwable(errorMessage)), pid, vid);
				return;
			}
			// 验证码率
			if (this.definition > videoVO.getDfNum()) {
				this.definition = videoVO.getDfNum();
			}

			// Zero-based index into the per-definition lists. A definition of 0 gives -1, which
			// the lists' get rejects inside the try blocks below, reported as RUNTIME_EXCEPTION.
			int selectIndex = this.definition - 1;

			// 根据视频类型选择下载地址
			if ("1".equals(videoVO.getKeepsource())) {
				if (PolyvVideoUtil.validateM3U8Video(vid, definition) == 1) {
					// 如果已经下载了该视频，直接回调
					callProgressListenerDownload(1, 1);
					callProgressListenerSuccess();
					return;
				} else if (PolyvVideoUtil.validateVideo(vid, definition) != null) {
					// 如果已经下载了该视频，直接回调
					callProgressListenerDownload(1, 1);
					callProgressListenerSuccess();
					return;
				}
				// 检查sd卡空间
				long fileByte = videoVO.getSourceFileSize();
				// A size of zero or less skips the space check.
				if (fileByte > 0) {
					long space = PolyvSDKClient.getInstance().getDownloadDir().getUsableSpace();
					if (space < fileByte) {
						Log.e(logTag, "内存不足，请清除内存后再试");
						PolyvQOSAnalytics.error(pid, vid, "download_type_dir_space_lack", "", "", "", "",
								PolyvQOSAnalytics.getQOSAnalyticsParam(), String.format(Locale.getDefault(), "space %d ts file length %d", space, fileByte));
						callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DIR_SPACE_LACK,
								new Throwable("内存不足，请清除内存后再试")), pid, vid);
						return;
					}
				}
				url = videoVO.getPlaySourceUrl();
			} else if (videoVO.getSeed() == 1 || videoVO.getFullmp4() == 1) {
				if (PolyvVideoUtil.validateM3U8Video(vid, definition, speedType) == 1) {
					// 如果已经下载了该视频，直接回调
					callProgressListenerDownload(1, 1);
					callProgressListenerSuccess();
					return;
				} else if (videoVO.getPackageUrl().size() >= definition) {
					// 检查sd卡空间
					long fileByte = videoVO.getTsFileSize(definition) * 2;
					// The package path needs twice the definition's ts size, so 300 MB of segments
					// requires 600 MB of usable space.
					if (fileByte > 0) {
						long space = PolyvSDKClient.getInstance().getDownloadDir().getUsableSpace();
						if (space < fileByte) {
							Log.e(logTag, "内存不足，请清除内存后再试");
							PolyvQOSAnalytics.error(pid, vid, "download_type_dir_space_lack", "", "", "", "",
									PolyvQOSAnalytics.getQOSAnalyticsParam(), String.format(Locale.getDefault(), "space %d ts file length %d", space, fileByte));
							callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DIR_SPACE_LACK,
									new Throwable("内存不足，请清除内存后再试")), pid, vid);
							return;
						}
					}
					try {
						// 帅选出要下载的码率的对应URL
						videoVO.getHls().get(selectIndex);
						// The hls lookup above discards its result but still throws when the hls
						// list lacks this index. So the package branch fails here rather than in
						// downloadZip, which reads the same index outside any try.
						url = videoVO.getPackageUrl().get(selectIndex);
					} catch (Exception e) {
						Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
						PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "",
								PolyvQOSAnalytics.getQOSAnalyticsParam(), PolyvSDKUtil.getExceptionFullMessage(e));
						PolyvDownloader.this.callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION,
								e), pid, vid);
						return;
					}
				} else {
					// 检查sd卡空间
					long fileByte = videoVO.getTsFileSize(definition);
					if (fileByte > 0) {
						long space = PolyvSDKClient.getInstance().getDownloadDir().getUsableSpace();
						if (space < fileByte) {
							Log.e(logTag, "内存不足，请清除内存后再试");
							PolyvQOSAnalytics.error(pid, vid, "download_type_dir_space_lack", "", "", "", "",
									PolyvQOSAnalytics.getQOSAnalyticsParam(), String.format(Locale.getDefault(), "space %d ts file length %d", space, fileByte));
							callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DIR_SPACE_LACK,
									new Throwable("内存不足，请清除内存后再试")), pid, vid);
							return;
						}
					}
					try {
						// 帅选出要下载的码率的对应URL
						switch (speedType) {
						// Any other speed value reaches the empty default, leaves url empty and
						// ends in URL_IS_EMPTY below.
						case SPEED_1X:
							url = videoVO.getHls().get(selectIndex);
							break;
						case SPEED_1_5X:
							// The bitrate object only supplies the definition's display name for
							// the messages.
							PolyvBitRate polyvBitRate = PolyvBitRate.getBitRate(definition, PolyvBitRate.liuChang);
							int hls15xSize = videoVO.getHls15X().size();
							// There must be an entry at selectIndex: with two 1.5x URLs and
							// definition 3 the index is 2, which fails here with HLS_15X_ERROR.
							if (hls15xSize == 0 || hls15xSize < selectIndex + 1) {
								// 当前视频不支持1.5X
								String errorMessage = String.format("视频不支持1.5倍%s下载", polyvBitRate.getName());
								Log.e(logTag, errorMessage);
								PolyvQOSAnalytics.error(pid, vid, "download_type_hls_15x_error", "", "", "", "",
										PolyvQOSAnalytics.getQOSAnalyticsParam(), String.valueOf(definition));
								callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.HLS_15X_ERROR,
										new Throwable(errorMessage)), pid, vid);
								return;
							} else {
								// An empty entry is reported as still encoding, with
								// HLS_15X_URL_ERROR.
								if (TextUtils.isEmpty(videoVO.getHls15X().get(selectIndex))) {
									String errorMessage = String.format(Locale.getDefault(), "1.5倍%s码率视频正在编码中，请稍后再试", polyvBitRate.getName());
									Log.e(logTag, errorMessage);
									PolyvQOSAnalytics.error(pid, vid, "download_type_hls_15x_url_error", "", "", "", "",
											PolyvQOSAnalytics.getQOSAnalyticsParam(), String.valueOf(definition));
									callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.HLS_15X_URL_ERROR,
											new Throwable(errorMessage)), pid, vid);
									return;
								}
								url = videoVO.getHls15X().get(selectIndex);
							}
							break;
						default:
						}
					} catch (Exception e) {
						Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
						PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "",
								PolyvQOSAnalytics.getQOSAnalyticsParam(), PolyvSDKUtil.getExceptionFullMessage(e));
						PolyvDownloader.this.callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION,
								e), pid, vid);
						return;
					}
				}
			} else {
				// Otherwise the video comes as separate mp4 files, one per definition.
				if (PolyvVideoUtil.validateMP4Video(vid, definition) != null) {
					// 如果已经下载了该视频，直接回调
					callProgressListenerDownload(1, 1);
					callProgressListenerSuccess();
					return;
				}
				long fileByte = videoVO.getFileSize(definition);
				if (fileByte > 0) {
					long space = PolyvSDKClient.getInstance().getDownloadDir().getUsableSpace();
					if (space < fileByte) {
						Log.e(logTag, "内存不足，请清除内存后再试");
						PolyvQOSAnalytics.error(pid, vid, "download_type_dir_space_lack", "", "", "", "",
								PolyvQOSAnalytics.getQOSAnalyticsParam(), String.format(Locale.getDefault(), "space %d mp4 file length %d", space, fileByte));
						callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DIR_SPACE_LACK,
								new Throwable("内存不足，请清除内存后再试")), pid, vid);
						return;
					}
				}
				try {
					// 帅选出要下载的码率的对应URL
					url = videoVO.getMp4().get(selectIndex);
				} catch (Exception e) {
					Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
					PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "",
							PolyvQOSAnalytics.getQOSAnalyticsParam(), PolyvSDKUtil.getExceptionFullMessage(e));
					PolyvDownloader.this.callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION,
							e), pid, vid);
					return;
				}
			}

			// 链接为空，下载失败
			if (TextUtils.isEmpty(url)) {
				Log.e(logTag, "视频地址为空");
				PolyvQOSAnalytics.error(pid, vid, "download_type_url_is_empty", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam());
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.URL_IS_EMPTY,
						new Throwable("视频地址为空")), pid, vid);
				return;
			}

			// Cover first, then every subtitle URL in map order; in the HLS and zip paths each
			// becomes one progress step.
			extraUrls = new ArrayList<String>();
			// 下载封面图
			if (!TextUtils.isEmpty(videoVO.getFirstImage())) {
				extraUrls.add(videoVO.getFirstImage());
			}

			// 下载字幕
			if (videoVO.getVideoSRT().size() > 0) {
				for (Map.Entry<String, String> entry : videoVO.getVideoSRT().entrySet()) {
					extraUrls.add(entry.getValue());
				}
			}

			// The URL's ending picks the transfer, with mp4 as the fallback for any other ending.
			// countProgress is off there because the mp4 downloader reports byte counts, which
			// extra step counts would not fit.
			if (url.endsWith(".zip")) {
				countProgress = true;
				downloadZip(url);
			} else if (url.endsWith(".m3u8")) {
				countProgress = true;
				/* 下载m3u8 */
				downloadM3u8(url);
			} else {
				countProgress = false;
				/* 下载mp4 */
				downloadMp4(url);
			}
		}

		/**
		 * 下载m3u8视频
		 */
		private void downloadM3u8(String url) {
			List<String> errorMessageList = new ArrayList<>();
			List<String> errorFiles = new ArrayList<>();

			// 获取m3u8内容
			String content = "";
			// Up to three fetches of the playlist; a cancel during any of them ends the method
			// without a callback.
			int attempts = 3;
			while (attempts > 0) {
				content = PolyvSDKUtil.getUrl2String(url, 10000, 10000, errorMessageList, errorFiles);
				if (canceled) {
					return;
				}
				if (!TextUtils.isEmpty(content)) {
					break;
				}
				attempts--;
			}
			if (TextUtils.isEmpty(content)) {
				String error = "m3u8没有数据 " + url;
				Log.e(logTag, error);
				PolyvQOSAnalytics.error(pid, vid, "download_type_m3u8_not_data", "", "", url, "", PolyvQOSAnalytics.getQOSAnalyticsParam());
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.M3U8_NOT_DATA,
						new Throwable(error)), pid, vid, errorMessageList,
						errorFiles);
				return;
			}

			// 解析ts地址
			List<Multimedia> tsList = parseTsUrls(content, vid, definition, this.speedType);

			// Progress is counted in steps: one per segment, plus questions, key, playlist and
			// JSON, plus one per extra file. For example, 100 segments and two extras give 106.
			progressDone = 0l;
			progressTotal = tsList.size();
			progressTotal++;// 保存问答数据
			progressTotal++;// 下载key文件
			progressTotal++;// 保存m3u8文件
			progressTotal++;// 保存视频信息文件
			progressTotal += extraUrls.size();

			// The listener and the callback flag are set before download, and download runs only
			// after the monitor has started.
			m3u8Downloader = new M3u8Downloader(pid, vid, definition, tsList);
			m3u8Downloader.setCallbackProgress(callbackProgress);

			// The raw playlist text is kept for saveKeyPlaylistAndVideoJson, which rewrites it
			// after the segments have arrived.
			final String finalContent = content;
			m3u8Downloader.setListener(new PolyvDownloadCallback() {
				@Override
				public void onDownloadSuccess() {
					/* 保存问题信息 */
					if (!handleQuestions()) {
						release();
						return;
					}
					/* 下载密钥，保存m3u8文件和视频信息文件 */
					if (!saveKeyPlaylistAndVideoJson(finalContent)) {
						release();
						return;
					}
					/* 下载额外的资源 */
					downloadExtras();

					// Release comes before the success callback, so the monitor is stopped and the
					// field cleared by the time listeners hear of success.
					release();

					callProgressListenerSuccess();
				}

				@Override
				public void onDownloadError() {

				}

				@Override
				public void onDownload(long downloadSize, long totalSize) {
					// The downloader's count replaces progressDone rather than adding to it, and
					// later steps add one each. If its count ends at 100 with two extras, the four
					// steps and two extras bring it to 106 of 106.
					progressDone = downloadSize;
					callProgressListenerDownload(progressDone, progressTotal);
				}

				@Override
				public void onStatusChange(int bytes) {
					// Each byte count feeds the shared monitor that computes the speed.
					speedMonitor.addBytes(bytes);
				}

				@Override
				public void onDownloadFail(PolyvDownloaderErrorReason polyvDownloaderErrorReason) {
					release();
					callProgressListenerFail(polyvDownloaderErrorReason, pid, vid);
				}

				/** 释放资源 */
				private void release() {
					// 停止下载统计的封装类
					speedMonitor.stop();
					// Nulled so that a later cancel does not stop a transfer that has already
					// ended.
					if (m3u8Downloader != null) {
						m3u8Downloader.clearListener();
						m3u8Downloader = null;
					}
				}
			});
			// A local copy is taken before the monitor check, since a cancel may null the field
			// once the lock is released.
			M3u8Downloader downloader = m3u8Downloader;
			if (startMonitorUnlessCanceled()) {
				downloader.download();
			}
		}

		/**
		 * 下载mp4视频
		 */
		private void downloadMp4(String url) {
			// 视频的文件名
			String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

			// 下载顶级目录
			File topDownloadDir = PolyvSDKClient.getInstance().getDownloadDir();
			// The file is saved directly in the download directory, under the last path segment of
			// its URL.
			String topDownloadDirPathName = topDownloadDir.getAbsolutePath();

			Multimedia multimedia = new Multimedia(url, topDownloadDirPathName, fileName);
			// 初始化mp4下载
			mp4Downloader = new VideoDownloader(pid, vid, multimedia);
			mp4Downloader.setListener(new PolyvDownloadCallback() {

				// Success stores questions and extras only, since this path has no key, playlist
				// or JSON; with countProgress off these steps add no progress.
				@Override
				public void onDownloadSuccess() {
					/* 保存问题信息 */
					if (!handleQuestions()) {
						release();
						return;
					}
					/* 下载额外的资源 */
					downloadExtras();
					release();
					callProgressListenerSuccess();
				}

				@Override
				public void onDownloadError() {

				}

				@Override
				public void onDownload(long downloadSize, long totalSize) {
					// Passes the downloader's own counts straight through, so the total here is
					// whatever it reports.
					callProgressListenerDownload(downloadSize, totalSize);
				}

				@Override
				public void onStatusChange(int bytes) {
					speedMonitor.addBytes(bytes);
				}

				@Override
				public void onDownloadFail(PolyvDownloaderErrorReason polyvDownloaderErrorReason) {
					release();
					callProgressListenerFail(polyvDownloaderErrorReason, pid, vid);
				}

				/** 释放资源 */
				private void release() {
					// 停止下载统计的封装类
					speedMonitor.stop();
					if (mp4Downloader != null) {
						mp4Downloader.clearListener();
						mp4Downloader = null;
					}
				}
			});
			// 开始子线程下载
			VideoDownloader downloader = mp4Downloader;
			if (startMonitorUnlessCanceled()) {
				downloader.download();
			}
		}

		/**
		 * 下载zip视频
		 */
		private void downloadZip(String url) {
			List<String> errorMessageList = new ArrayList<>();
			List<String> errorFiles = new ArrayList<>();

			// 获取m3u8内容
			final String key = videoVO.getHls().get(definition - 1);
			// The playlist text comes from the hls URL of the same definition, named key here,
			// with the same three tries and cancel checks as downloadM3u8.
			String content = "";
			int attempts = 3;
			while (attempts > 0) {
				content = PolyvSDKUtil.getUrl2String(key, 10000, 10000, errorMessageList, errorFiles);
				if (canceled) {
					return;
				}
				if (!TextUtils.isEmpty(content)) {
					break;
				}
				attempts--;
			}
			if (TextUtils.isEmpty(content)) {
				String error = "m3u8没有数据 " + key;
				Log.e(logTag, error);
				PolyvQOSAnalytics.error(pid, vid, "download_type_m3u8_not_data", "", "", key, "", PolyvQOSAnalytics.getQOSAnalyticsParam());
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.M3U8_NOT_DATA,
						new Throwable(error)), pid, vid, errorMessageList,
						errorFiles);
				return;
			}

			// The zip transfer counts as 100 percent steps, followed by the same four steps and
			// the extras; two extras give 106.
			progressDone = 0l;
			progressTotal = 100l;// zip下载进度按百分比计算
			progressTotal++;// 保存问答数据
			progressTotal++;// 下载key文件
			progressTotal++;// 保存m3u8文件
			progressTotal++;// 保存视频信息文件
			progressTotal += extraUrls.size();

			// The archive's name is the last segment of its URL.
			final String zipFileName = url.substring(url.lastIndexOf("/") + 1, url.length());
			// 截取出主video id
			String partVideoId = vid.substring(0, vid.indexOf("_"));
			// The main id here is everything before the first underscore, so abc_d gives abc. The
			// zip is saved in the same directory that saveKeyPlaylistAndVideoJson writes the playlist into.
			final String zipFileDir = PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath() + File.separator + partVideoId + "_" + definition;

			if (zipDownloader == null) {
				Multimedia multimedia = new Multimedia(url, zipFileDir, zipFileName);
				// 初始化zip下载
				zipDownloader = new ZipDownloader(pid, vid, multimedia);
				final String finalContent = content;
				zipDownloader.setListener(new PolyvDownloadCallback() {
					@Override
					public void onDownloadSuccess() {
						/* 保存问题信息 */
						if (!handleQuestions()) {
							release();
							return;
						}
						/* 下载密钥，保存m3u8文件和视频信息文件 */
						if (!saveKeyPlaylistAndVideoJson(finalContent)) {
							release();
							return;
						}
						/* 下载额外的资源 */
						downloadExtras();
						final List<String> errorMessageList = new ArrayList<>();
						// 删除zip文件
						final File zipFile = new File(zipFileDir, zipFileName);
						// The archive is removed after the key, playlist and JSON are written; if
						// that removal fails, the download is reported as failed.
						if (zipFile.exists()) {
							if (!zipFile.delete()) {// 删除zip文件失败
								String errorMessage = "zip文件删除失败:" + zipFile.getAbsolutePath();
								Log.e(logTag, errorMessage);
								PolyvQOSAnalytics.error(pid, vid, "download_type_delete_file_fail", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), zipFile.getAbsolutePath());
								errorMessageList.add(errorMessage);
								List<String> errorFiles = new ArrayList<>();
								errorFiles.add(zipFile.getAbsolutePath());
								release();
								callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DELETE_ZIP_FILE_ERROR,
										new Throwable(errorMessage)), pid, vid, errorMessageList,
										errorFiles);
								return;
							}
						}
						release();
						// 回调成功
						callProgressListenerSuccess();
					}

					@Override
					public void onDownloadError() {

					}

					@Override
					public void onDownload(long downloadSize, long totalSize) {
						// Converted to a percentage with integer division, so 30 of 120 bytes
						// gives 25, matching the 100 percent steps in progressTotal.
						progressDone = downloadSize * 100 / totalSize;
						callProgressListenerDownload(progressDone, progressTotal);
					}

					@Override
					public void onStatusChange(int bytes) {
						speedMonitor.addBytes(bytes);
					}

					@Override
					public void onDownloadFail(PolyvDownloaderErrorReason polyvDownloaderErrorReason) {
						release();
						callProgressListenerFail(polyvDownloaderErrorReason, pid, vid);
					}

					/** 释放资源 */
					private void release() {
						// 停止下载统计的封装类
						speedMonitor.stop();
						if (zipDownloader != null) {
							zipDownloader.removeListener();
							zipDownloader = null;
						}
					}
				});
			}
			// 开始子线程下载
			ZipDownloader downloader = zipDownloader;
			if (startMonitorUnlessCanceled()) {
				downloader.download();
			}
		}

		/**
		 * 下载密钥，保存m3u8文件和视频信息文件
		 *
		 * @return 是否保存成功
		 */
		private boolean saveKeyPlaylistAndVideoJson(String content) {
			// A cancel before any step returns false with no failure callback; the caller's
			// release still runs.
			if (canceled)
				return false;
			// 截取出主video id
			// Everything before the first underscore: abc_d gives abc.
			String partVideoId = vid.substring(0, vid.indexOf("_"));

			PolyvSDKClient instance = PolyvSDKClient.getInstance();

			// 下载顶级目录
			File topDownloadDir = instance.getDownloadDir();
			String topDownloadDirPathName = topDownloadDir.getAbsolutePath();

			// 下载m3u8文件的保存目录，也是密钥的保存目录。A 1.5x playlist stays in the top
			// directory beside its 15x_ segment folder, where validation, playback and delete
			// look for it.
			StringBuilder m3u8Directory = new StringBuilder(topDownloadDirPathName);
			// At 1.5x the playlist stays in the top directory; otherwise it goes into <main
			// id>_<definition>, the segment folder.
			if (speedType != Video.HlsSpeedType.SPEED_1_5X) {
				m3u8Directory.append(File.separator).append(partVideoId).append("_").append(definition);
			}

			/* 下载密钥 */
			// 获得此m3u8文件的密钥路径
			String keyFilePathName = m3u8Directory.toString();
			// A key is fetched only when the playlist carries an EXT-X-KEY tag, the HLS marker of
			// encrypted segments.
			if (content.contains("EXT-X-KEY")) {
				// 下载外域密钥
				switch (speedType) {
				case SPEED_1X:
					// 下载m3u8文件的外域密钥
					instance.downloadKeyToPath(partVideoId, keyFilePathName, definition);
					break;
				case SPEED_1_5X:
					// 下载m3u8文件的外域密钥
					instance.download15xKeyToPath(partVideoId, keyFilePathName, definition);
					break;
				default:
					break;
				}
			}

			// 步进主进度
			progressDone++;
			// The key step counts even when no key was needed, so the total stays reachable.
			callProgressListenerDownload(progressDone, progressTotal);

			// 判断当前是否已经被取消了
			if (canceled) {
				return false;
			}

			// 1.5倍速的ts地址带上speed参数
			if (speedType == Video.HlsSpeedType.SPEED_1_5X) {
				// Done before the URL rewrite below, so the speed query stays on each local
				// segment name.
				content = content.replace(".ts", ".ts?speed=" + speedType.getName());
			}

			String tsUrl = "";

			// 用正则匹配出m3u8文件中的ts文件地址
			Pattern tsUrlPattern = Pattern.compile("https?://.*\\.ts");
			Matcher tsUrlPatternMatcher = tsUrlPattern.matcher(content);
			if (tsUrlPatternMatcher.find()) {
				// 取出一个ts地址
				tsUrl = tsUrlPatternMatcher.group();
				// 替换ts文件的地址，把绝对地址改成相对地址，让播放器读取本地的ts文件
				content = content.replace(tsUrl.substring(0, tsUrl.lastIndexOf("/") + 1), "");
			}

			// 用正则匹配出m3u8文件中的密钥文件地址
			Pattern keyUrlPatter = Pattern.compile("https?://.*\\.key");
			Matcher keyUrlPatterMatcher = keyUrlPatter.matcher(content);
			String keyUrl = "";
			if (keyUrlPatterMatcher.find()) {
				keyUrl = keyUrlPatterMatcher.group();
				content = content.replace(keyUrl, keyUrl.substring(keyUrl.lastIndexOf("/") + 1));
			}

			/* 保存m3u8文件 */
			StringBuilder m3u8FileName = new StringBuilder();

			// At 1.5x the saved playlist carries the speed prefix, the name deleteVideoFiles looks
			// for.
			if (speedType == Video.HlsSpeedType.SPEED_1_5X) {
				m3u8FileName.append(speedType.getName()).append("_");
			}
			m3u8FileName.append(partVideoId).append("_").append(definition).append(".m3u8");

			// Directory creation uses the same two-step fallback as start, reported as
			// NOT_CREATE_DIR.
			File m3u8DirectoryFile = new File(m3u8Directory.toString());
			// 创建m3u8文件目录
			if (!PolyvDevMountInfo.getInstance().mkdirs(m3u8DirectoryFile)) {
				// 创建目录失败
				boolean mkdirs;
				try {
					mkdirs = m3u8DirectoryFile.mkdirs();
				} catch (Exception e) {
					String exceptionFullMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
					Log.e(logTag, exceptionFullMessage);
					List<String> errorMessageList = new ArrayList<>();
					errorMessageList.add(exceptionFullMessage);
					List<String> errorFiles = new ArrayList<>();
					errorFiles.add(m3u8DirectoryFile.getAbsolutePath());
					callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR,
							e), pid, vid,
							errorMessageList, errorFiles);
					return false;
				}
				if (!mkdirs) {
					String errorMessage = "不能创建保存目录" + m3u8DirectoryFile.getAbsolutePath();
					Log.e(logTag, errorMessage);
					List<String> errorMessageList = new ArrayList<>();
					errorMessageList.add(errorMessage);
					List<String> errorFiles = new ArrayList<>();
					errorFiles.add(m3u8DirectoryFile.getAbsolutePath());
					callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR,
							new Throwable(errorMessage)), pid, vid,
							errorMessageList, errorFiles);
					return false;
				}
			} // 创建成功

			// 创建m3u8文件
			File m3u8File = new File(m3u8DirectoryFile, m3u8FileName.toString());

			// An existing playlist is reused and then overwritten by the stream below, not
			// appended to.
			if (!m3u8File.exists()) {
				boolean createNewFile;
				try {
					createNewFile = m3u8File.createNewFile();
				} catch (Exception e) {
					String exceptionFullMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
					Log.e(logTag, exceptionFullMessage);
					PolyvQOSAnalytics.error(pid, vid, "download_type_create_m3u8_file_error", "", "", "", "",
							PolyvQOSAnalytics.getQOSAnalyticsParam(), PolyvSDKUtil.getExceptionFullMessage(e), m3u8File.getAbsolutePath());
					List<String> errorMessageList = new ArrayList<>();
					errorMessageList.add(exceptionFullMessage);
					List<String> errorFiles = new ArrayList<>();
					errorFiles.add(m3u8File.getAbsolutePath());
					callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_M3U8_FILE_ERROR,
							e), pid, vid,
							errorMessageList, errorFiles);
					return false;
				}
				// M3U8文件创建失败
				if (!createNewFile) {
					String errorMessage = "创建m3u8文件失败:" + m3u8File.getAbsolutePath();
					Log.e(logTag, errorMessage);
					PolyvQOSAnalytics.error(pid, vid, "download_type_create_m3u8_file_error", "", "", "", "",
							PolyvQOSAnalytics.getQOSAnalyticsParam(), errorMessage, m3u8File.getAbsolutePath());
					List<String> errorMessageList = new ArrayList<>();
					errorMessageList.add(errorMessage);
					List<String> errorFiles = new ArrayList<>();
					errorFiles.add(m3u8File.getAbsolutePath());
					callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_M3U8_FILE_ERROR,
							new Throwable(errorMessage)), pid, vid,
							errorMessageList, errorFiles);
					return false;
				}
			}// 创建m3u8文件成功
			FileOutputStream m3u8FileOutputStream = null;
			try {
				m3u8FileOutputStream = new FileOutputStream(m3u8File);
				// getBytes encodes with the platform default charset.
				m3u8FileOutputStream.write(content.getBytes());
			} catch (Exception e) {
				Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				PolyvQOSAnalytics.error(pid, vid, "download_type_write_m3u8_file_error", "", "", "", "",
						PolyvQOSAnalytics.getQOSAnalyticsParam(), PolyvSDKUtil.getExceptionFullMessage(e));
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.WRITE_M3U8_FILE_ERROR,
						e), pid, vid);
				return false;
			} finally {
				if (m3u8FileOutputStream != null) {
					try {
						m3u8FileOutputStream.close();
					} catch (IOException e) {
						Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
					}
				}
			}
			// 保存成功
			// 步进主进度
			progressDone++;
			callProgressListenerDownload(progressDone, progressTotal);

			// 判断当前是否已经被取消了
			if (canceled) {
				return false;
			}

			/* 保存VideoJSONVO */
			StringBuilder videoJSONVOFileName = new StringBuilder();
			// 视频信息文件名
			if (speedType == Video.HlsSpeedType.SPEED_1_5X) {
				videoJSONVOFileName.append(speedType.getName()).append("_");
			}
			videoJSONVOFileName.append(partVideoId).append("_").append(definition).append(".json");

			// 视频信息文件
			File videoJsonFile = new File(m3u8DirectoryFile, videoJSONVOFileName.toString());
			// The JSON follows the same pattern: created if missing, then overwritten with the raw
			// description body fetched in run.
			if (!videoJsonFile.exists()) {
				boolean createNewFile;
				try {
					createNewFile = videoJsonFile.createNewFile();
				} catch (Exception e) {
					String exceptionFullMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
					Log.e(logTag, exceptionFullMessage);
					PolyvQOSAnalytics.error(pid, vid, "download_type_create_video_json_file_error", "", "", "", "",
							PolyvQOSAnalytics.getQOSAnalyticsParam(), PolyvSDKUtil.getExceptionFullMessage(e), videoJsonFile.getAbsolutePath());
					List<String> errorMessageList = new ArrayList<>();
					errorMessageList.add(exceptionFullMessage);
					List<String> errorFiles = new ArrayList<>();
					errorFiles.add(videoJsonFile.getAbsolutePath());
					callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_VIDEO_JSON_ERROR,
							e), pid, vid,
							errorMessageList, errorFiles);
					return false;
				}
				if (!createNewFile) {
					String errorMessage = "创建videojson文件失败:" + videoJsonFile.getAbsolutePath();
					Log.e(logTag, errorMessage);
					PolyvQOSAnalytics.error(pid, vid, "download_type_create_video_json_file_error", "", "", "", "",
							PolyvQOSAnalytics.getQOSAnalyticsParam(), errorMessage, videoJsonFile.getAbsolutePath());
					List<String> errorMessageList = new ArrayList<>();
					errorMessageList.add(errorMessage);
					List<String> errorFiles = new ArrayList<>();
					errorFiles.add(videoJsonFile.getAbsolutePath());
					callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_VIDEO_JSON_ERROR,
							new Throwable(errorMessage)), pid, vid,
							errorMessageList, errorFiles);
					return false;
				}
			}
			FileOutputStream videoJSONVOFileOutputStream = null;
			try {
				// 写入文件
				videoJSONVOFileOutputStream = new FileOutputStream(videoJsonFile);
				videoJSONVOFileOutputStream.write(body.getBytes());
			} catch (Exception e) {
				Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				PolyvQOSAnalytics.error(pid, vid, "download_type_write_video_json_error", "", "", "", "",
						PolyvQOSAnalytics.getQOSAnalyticsParam(), PolyvSDKUtil.getExceptionFullMessage(e));
				callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.WRITE_VIDEO_JSON_ERROR,
						e), pid, vid);
				return false;
			} finally {
				if (videoJSONVOFileOutputStream != null) {
					try {
						videoJSONVOFileOutputStream.close();
					} catch (IOException e) {
						Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
					}
				}
			}

			// 步进主进度
			progressDone++;
			callProgressListenerDownload(progressDone, progressTotal);

			// Three steps were added on this path: key, playlist and JSON.
			return true;
		}

		/**
		 * 下载问题数据
		 *
		 * @return 是否下载问题数据成功
		 */
		private boolean handleQuestions() {
			// A cancel returns false with no failure callback.
			if (canceled) {
				return false;
			}
			// 清除数据库中之前下载的视频记录
			clearVideoRecord();

			// 验证是否是互动视频
			if (videoVO.isInteractiveVideo()) {
				// Reached after clearVideoRecord has removed this vid's earlier record, which
				// happens whether or not the video is interactive.
				List<String> errorMessageList = new ArrayList<>();
				List<String> errorFiles = new ArrayList<>();
				// Cancellation is checked only after the attempts, so a cancel may wait through all three.
				String questionJSON = getQuestionJson(vid, errorMessageList, errorFiles);
				if (canceled) {
					return false;
				}
				if (TextUtils.isEmpty(questionJSON)) {
					Log.e(logTag, "问答数据获取失败");
					PolyvQOSAnalytics.error(pid, vid, "download_type_question_not_data", "", "", "", "",
							PolyvQOSAnalytics.getQOSAnalyticsParam());
					callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.QUESTION_NOT_DATA,
							new Throwable("问答数据获取失败")), pid, vid, errorMessageList,
							errorFiles);
					return false;
				}
				List<PolyvQuestionVO> questionVOList = null;
				try {
					questionVOList = PolyvQuestionVO.formatQuestion(questionJSON, true);
				} catch (JSONException e) {
					Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
					PolyvQOSAnalytics.error(pid, vid, "download_type_question_format_json_error", "", "", "", "",
							PolyvQOSAnalytics.getQOSAnalyticsParam(), PolyvSDKUtil.getExceptionFullMessage(e));
					callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.QUESTION_FORMAT_JSON_ERROR,
							e), pid, vid);
					return false;
				}

				// Only questions of type 0 are stored.
				List<PolyvQuestionVO> answers = new ArrayList<PolyvQuestionVO>();
				for (PolyvQuestionVO questionVO : questionVOList) {
					if (questionVO.getType() == 0) {
						answers.add(questionVO);
					}
				}
				QuestionDatabaseService questionDBService = PolyvSDKClient.getInstance().getQuestionDBService();
				// Delete then insert replaces this vid's questions rather than adding to them.
				questionDBService.deleteQuestionByVid(vid);
				questionDBService.insertQuestionList(answers);
				// 步进主进度
				if (countProgress) {
					// The step counts only in the HLS and zip paths; an mp4 download leaves
					// progress to its own byte counts.
					progressDone++;
					callProgressListenerDownload(progressDone, progressTotal);
				}
				return true;
			} else {
				// 步进主进度
				if (countProgress) {
					progressDone++;
					callProgressListenerDownload(progressDone, progressTotal);
				}
				// 返回下载成功
				return true;
			}
		}

		/**
		 * 清除之前下载的视频信息
		 */
		private void clearVideoRecord() {
			// 清除过期的下载记录
			VideoDatabaseService videoDBService = PolyvSDKClient.getInstance().getVideoDBService();
			// Purges old records first, then this vid's, so no earlier record of this vid remains.
			videoDBService.deleteOverdueVideo(1);

			// 清除该视频之前下载的记录
			videoDBService.deleteVideo(vid);
		}

		/**
		 * 下载额外的资源
		 */
		private void downloadExtras() {
			if (canceled) {
				return;
			}
			// No cover and no subtitles means nothing to fetch and no steps to add.
			if (extraUrls.size() <= 0) {
				return;
			}

			final File extraResourceDir = PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(vid);

			// 获取封面图、字幕的实际资源数据
			HttpURLConnection conn = null;
			// Streams and connection are declared outside the loop and closed in finally after
			// each resource.
			InputStream inputStream = null;
			ReadableByteChannel rbChannel = null;
			FileOutputStream fileOutputStream = null;
			FileChannel fileChannel = null;
			// 从远程下载封面图和字幕资源
			for (String url : extraUrls) {
				// 保存的本地文件名
				String filename = url.substring(url.lastIndexOf("/"));
				// The name keeps the leading slash from lastIndexOf, so .../cover.jpg gives
				// /cover.jpg, which File resolves inside the resource directory.
				File coverFileName = new File(extraResourceDir, filename);
				// A file already present is not fetched again but still counts as one step.
				if (coverFileName.exists()) {
					// 已经下载了该文件
					if (countProgress) {
						progressDone++;
						// 更新进度
						callProgressListenerDownload(progressDone, progressTotal);
					}
					continue;
				}
				// 去掉后缀名作为临时文件名
				String tempFilename = filename.substring(0, filename.lastIndexOf("."));
				// 临时保存文件
				File tempCoverFileName = new File(extraResourceDir, tempFilename);
				// Data is first written to a name without the extension, so /cover.jpg becomes
				// /cover, and renamed only when complete; a leftover from an earlier attempt is
				// deleted first.
				if (tempCoverFileName.exists()) {
					tempCoverFileName.delete();
				}
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.setRequestMethod("GET");
					conn.addRequestProperty("User-Agent", "polyv-android-sdk2.0.6-20171023");
					int responseCode = conn.getResponseCode();
					// A cancel after the response code returns without counting more steps, and
					// the finally still closes the connection.
					if (canceled) {
						return;
					}
					// Only 200 and 206 are read; any other code skips the file but counts the
					// step.
					if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
						if (countProgress) {
							progressDone++;
							// 更新进度
							callProgressListenerDownload(progressDone, progressTotal);
						}
						continue;
					}
					// An unknown length, reported as -1, or a zero length skips the file, since
					// completeness could not be checked.
					int totalByte = conn.getContentLength();
					if (totalByte <= 0) {
						if (countProgress) {
							progressDone++;
							// 更新进度
							callProgressListenerDownload(progressDone, progressTotal);
						}
						continue;
					}
					inputStream = conn.getInputStream();
					rbChannel = Channels.newChannel(inputStream);
					fileOutputStream = new FileOutputStream(tempCoverFileName);
					fileChannel = fileOutputStream.getChannel();
					// 把获得的数据从rbChannel放入到fileChannel中
					ByteBuffer buf = ByteBuffer.allocate(2048);
					while (true) {
						// 判断是否已经取消
						if (canceled) {
							((Buffer) buf).clear();
							// A cancel mid-transfer returns and leaves the temporary file, which
							// the next attempt deletes.
							return;
						}
						int read = rbChannel.read(buf);
						if (read == -1) {
							((Buffer) buf).clear();
							break;
						}
						// Bytes of extra files also feed the speed monitor.
						speedMonitor.addBytes(read);
						((Buffer) buf).flip();
						fileChannel.write(buf);
						// 读完buf之后清除缓存
						((Buffer) buf).clear();
					}
					// 读取完成，判断数据是否完整,如完整则保存（重命名）
					if (totalByte == tempCoverFileName.length()) {
						// Renamed only when the written length equals the declared length.
						// Otherwise the temporary file stays and the final file is absent, though
						// the step still counts.
						tempCoverFileName.renameTo(coverFileName);
					}
					// 更新进度
					if (countProgress) {
						progressDone++;
						callProgressListenerDownload(progressDone, progressTotal);
					}
				} catch (Exception e) {
					// Any failure on one resource is logged and counted as a step, and the loop
					// goes on with the next URL.
					Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
					PolyvQOSAnalytics.error(pid, vid, "download_type_exception", "", "", "", "",
							PolyvQOSAnalytics.getQOSAnalyticsParam(), PolyvSDKUtil.getExceptionFullMessage(e));
					// 更新进度
					if (countProgress) {
						progressDone++;
						callProgressListenerDownload(progressDone, progressTotal);
					}
				} finally {
					// 流关闭
					if (fileChannel != null) {
						try {
							fileChannel.close();
						} catch (IOException e) {
							Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
						}
					}
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
						}
					}

					if (rbChannel != null) {
						try {
							rbChannel.close();
						} catch (IOException e) {
							Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
						}
					}

					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
						}
					}
					// 断开连接，包括跳过的资源
					if (conn != null) {
						// Also runs for skipped resources; the file side is closed before the
						// network side.
						conn.disconnect();
					}
				}
			}
		}

		/**
		 * 解析m3u8内容中的ts地址
		 * 
		 * @param content
		 *            m3u8内容
		 * @return ts下载信息列表
		 */
		private List<Multimedia> parseTsUrls(String content, String vid, int definition, Video.HlsSpeedType hlsSpeedType) {
			// One Multimedia per ts URL found, in playlist order, each with its URL, target folder
			// and local name.
			List<Multimedia> multimedias = new ArrayList<Multimedia>();
			// 解析出ip地址的ts地址
			String finalipRegx = "(https?://(([0-9]{1,3}\\.){3}?[0-9]{1,3})?/[^/]*)(.*\\.ts)";
			int group = 4;
			// 替换m3u8内容中ts的域名
			String afterReplaceContent = PolyvDnsUtil.tsReplaceInM3U8(content);
			if (content.equals(afterReplaceContent)) {
				// 解析出一级域名
				finalipRegx = "(https?://[^/]*)(.*\\.ts)";
				group = 2;
			} else {
				content = afterReplaceContent;
			}
			Pattern iptsPattern = Pattern.compile(finalipRegx);
			// 取得m3u8文件中所有的ts地址
			Pattern tsPattern = Pattern.compile("https?://.*ts");
			// Matches from the scheme to the last ts on each line, so every segment line yields
			// one URL.
			Matcher tsPatternMatcher = tsPattern.matcher(content);

			String topDownloadDirPathName = PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath();// 下载的顶级目录
			String ts = "";// ts的相对路径
			String partVideoId = "";// 视频的ID
			StringBuilder tsFilePathName = new StringBuilder();// ts文件的保存目录：下载目录＋[倍速_]视频ID＋_＋清晰度
			// 视频的文件名
			String fileName = "";
			// 去掉_番号，剩下的即为一个视频的ID
			// 截取出主video id
			partVideoId = vid.substring(0, vid.indexOf("_"));
			// 遍历m3u8中的ts地址
			while (tsPatternMatcher.find()) {
				// 取出一个ts地址
				String tsUrl = tsPatternMatcher.group();
				Matcher ipmatcher = iptsPattern.matcher(tsUrl);
				if (ipmatcher.find()) {
					// 获得ts的相对路径
					ts = ipmatcher.group(group);
				}
				// 获得ts地址中最后的名字作为视频保存成本地的文件名
				fileName = ts.substring(ts.lastIndexOf("/") + 1, ts.length());
				// ts文件的保存目录：下载目录＋[倍速_]视频ID＋_＋清晰度
				tsFilePathName.delete(0, tsFilePathName.length());
				// Segment folder: <dir>/abc_3 at normal speed and <dir>/<speed name>_abc_3 at
				// 1.5x, the directory deleteVideoFiles removes.
				tsFilePathName.append(topDownloadDirPathName).append(File.separator);
				if (hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
					tsFilePathName.append(hlsSpeedType.getName()).append("_");
				}
				tsFilePathName.append(partVideoId).append("_").append(definition);

				// 添加下载信息
				Multimedia multimedia = new Multimedia(tsUrl, tsFilePathName.toString(), fileName);
				// The matched URL, taken from the possibly rewritten content, is what gets
				// downloaded; only the local name comes from the pattern groups.
				multimedias.add(multimedia);
			} // ts下载的结束
			return multimedias;
		}
	}
}
