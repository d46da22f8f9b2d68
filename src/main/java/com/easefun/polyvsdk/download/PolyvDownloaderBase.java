/*
 * Holds the download listeners and relays a subclass's start, stop, progress, success and failure
 * events to them, posting each callback to the main thread. Subclasses report events through the
 * protected call methods. Each of these notifies the matching SDK listener first and then the user
 * listener. Handler posts run in order, so on the main thread the SDK callback always runs before
 * the user one. Failures also write a log file on the calling thread. Only the before-start check
 * runs synchronously, because its result decides whether the download proceeds.
 */
package com.easefun.polyvsdk.download;

import android.os.Handler;
import android.os.Looper;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderBeforeStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStopListener;
import com.easefun.polyvsdk.download.listener.internal.Canceller;
import com.easefun.polyvsdk.download.listener.internal.Lifecycle;
import com.easefun.polyvsdk.download.listener.internal.Ticker;
import com.easefun.polyvsdk.download.listener.internal.Validator;
import com.easefun.polyvsdk.log.PolyvLogFile;

import java.util.List;

/**
 * 下载器的基类，负责监听器的保存与在主线程的回调
 */
public abstract  class PolyvDownloaderBase implements PolyvDownloaderListenerSetter {

	/**
	 * Read by the progress, success and failure paths. clearListener resets it to null.
	 */
	private IPolyvDownloaderProgressListener progressListener = null;			//下载进度监听器
	private IPolyvDownloaderBeforeStartListener beforeStartListener = null;     //下载开始前的监听器
	private IPolyvDownloaderStartListener startListener = null;                 //下载器的开始监听器
	private IPolyvDownloaderStopListener stopListener = null;                   //下载器的停止监听器

	private Validator sdkBeforeStartListener = null;		//SDK下载开始前的监听器
	private Ticker sdkStartListener = null;        		    //SDK下载器的开始监听器
	private Canceller sdkStopListener = null;        		//SDK下载器的停止监听器
	private Lifecycle sdkEndListener = null;                //SDK下载器的结束监听器

	/**
	 * Set by subclasses through setDownloading. callProgressListenerSuccess and
	 * callProgressListenerFail set it back to false.
	 */
	private boolean downloading = false;						//开启下载的标记

	/**
	 * Bound to the main looper, so every posted callback runs on the UI thread whatever thread
	 * reports the event.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void setPolyvDownloadProressListener(PolyvDownloadProgressListener progressListener) {
		// Both overloads write the same field, so the deprecated listener type is stored as an
		// IPolyvDownloaderProgressListener and the last call wins.
		this.progressListener = progressListener;
	}

	@Override
	public void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	@Override
	public void setPolyvDownloadBeforeStartListener(IPolyvDownloaderBeforeStartListener beforeStartListener) {
		this.beforeStartListener = beforeStartListener;
	}

	@Override
	public void setPolyvDownloadStartListener(IPolyvDownloaderStartListener startListener) {
		this.startListener = startListener;
	}

	@Override
	public void setPolyvDownloadStopListener(IPolyvDownloaderStopListener stopListener) {
		this.stopListener = stopListener;
	}

	@Override
	public void setPolyvDownloadSDKBeforeStartListener(Validator sdkBeforeStartListener) {
		this.sdkBeforeStartListener = sdkBeforeStartListener;
	}

	@Override
	public void setPolyvDownloadSDKStartListener(Ticker sdkStartListener) {
		this.sdkStartListener = sdkStartListener;
	}

	@Override
	public void setPolyvDownloadSDKStopListener(Canceller sdkStopListener) {
		this.sdkStopListener = sdkStopListener;
	}

	@Override
	public void setPolyvDownloadSDKEndListener(Lifecycle sdkEndListener) {
		this.sdkEndListener = sdkEndListener;
	}

	protected void setDownloading(boolean isDownloading) {
		this.downloading = isDownloading;
	}

	protected boolean getDownloading() {
		return this.downloading;
	}

	// 回调进度监听器，已下载文件大小，文件总长度
	protected void callProgressListenerDownload(final long downloadedLength, final long totalLength) {
		if (progressListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again inside the runnable because clearListener may null the field
					// between post and execution. The runnable then skips the callback instead of
					// throwing.
					if (progressListener != null) {
						progressListener.onDownload(downloadedLength, totalLength);
					}
				}
			});
		}
	}

	// 回调进度监听器，下载完成
	protected void callProgressListenerSuccess() {
		// The flag is cleared synchronously before any callback is posted, so a subclass checking
		// getDownloading right after this call already sees false.
		downloading = false;
		notifySdkEndSuccess();
		if (progressListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (progressListener != null) {
						progressListener.onDownloadSuccess();
					}
				}
			});
		}
	}

	// 回调进度监听器，下载失败，错误原因
	protected void callProgressListenerFail(final PolyvDownloaderErrorReason reason, String pid, String vid) {
		callProgressListenerFail(reason, pid, vid, null);
	}

	// 回调进度监听器，下载失败，错误原因
	protected void callProgressListenerFail(final PolyvDownloaderErrorReason reason, String pid, String vid, List<String> errorMessages) {
		callProgressListenerFail(reason, pid, vid, errorMessages, null);
	}

	// 回调进度监听器，下载失败，错误原因，并把日志写入文件
	protected void callProgressListenerFail(final PolyvDownloaderErrorReason reason, String pid, String vid, List<String> errorMessages, List<String> errorFiles) {
		// Clears the flag and posts the SDK failure before the user callback, the same order as
		// the success path.
		downloading = false;
		notifySdkEndFail();
		if (progressListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (progressListener != null) {
						progressListener.onDownloadFail(reason);
					}
				}
			});
		}
		// Runs on the calling thread after the callbacks are only queued, so the user's
		// onDownloadFail may run before or after the log is written. Both lists may be null
		// through the shorter overloads.
		PolyvLogFile.extractLogcat2File(pid, vid, errorMessages, errorFiles);
	}

	/**
	 * 调用{@link IPolyvDownloaderBeforeStartListener#onBeforeStart()}判断是否继续启动下载
	 * @return 两个开始前监听器都允许时返回true
	 */
	protected boolean callBeforeStartListener() {
		// The SDK validator runs first and a missing validator counts as allowed.
		boolean goBeforeStartListener = checkSdkBeforeStart();      // sdk的开始监听器同样返回
		if (this.beforeStartListener != null) {
			// 无论sdk监听器结果如何都会调用用户的监听器
			goBeforeStartListener = this.beforeStartListener.onBeforeStart() && goBeforeStartListener;
		}
		return goBeforeStartListener;
	}

	//回调下载器的监听器，下载器启动成功
	protected void callStartListener() {
		// Posted before the user's onStart, so the SDK tick runs first on the main thread.
		notifySdkStart();
		if (startListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (startListener != null) {
						startListener.onStart();
					}
				}
			});
		}
	}

	//回调下载器的停止监听器，下载器停止成功
	protected void callStopListener() {
		notifySdkStop();
		if (stopListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (stopListener != null) {
						stopListener.onStop();
					}
				}
			});
		}
	}

	/**
	 * 检查sdk下载开始前是否继续下载
	 * 
	 * @return 返回true，继续下载；返回false，不下载
	 */
	private boolean checkSdkBeforeStart() {
		// Runs synchronously on the caller's thread, unlike the posted notifications below.
		return sdkBeforeStartListener == null || sdkBeforeStartListener.validate();
	}

	/**
	 * 通知sdk下载开始
	 */
	private void notifySdkStart() {
		if (sdkStartListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (sdkStartListener != null) {
						sdkStartListener.onTick();
					}
				}
			});
		}
	}

	/**
	 * 通知sdk下载停止
	 */
	private void notifySdkStop() {
		if (sdkStopListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (sdkStopListener != null) {
						sdkStopListener.onCancel();
					}
				}
			});
		}
	}

	/**
	 * 通知sdk下载成功
	 */
	private void notifySdkEndSuccess() {
		if (sdkEndListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (sdkEndListener != null) {
						sdkEndListener.onSuccess();
					}
				}
			});
		}
	}

	/**
	 * 通知sdk下载失败
	 */
	private void notifySdkEndFail() {
		if (sdkEndListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (sdkEndListener != null) {
						sdkEndListener.onFailure();
					}
				}
			});
		}
	}
	
	/**
	 * Only the progress and SDK end listeners are dropped. Callbacks already posted still see null
	 * and skip. Start, stop and before-start listeners stay attached.
	 */
	protected void clearListener(){
		progressListener = null;
		sdkEndListener = null;
	}
}
