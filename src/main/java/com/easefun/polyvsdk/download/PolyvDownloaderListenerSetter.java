/*
 * Declares the setters a downloader offers for attaching user and SDK-internal listeners.
 * PolyvDownloaderBase implements every setter except the speed one. A concrete downloader must
 * therefore supply setPolyvDownloadSpeedListener itself, for instance by passing the listener to a
 * PolyvDownloadSpeedMonitor. Several setters are deprecated but remain part of the contract.
 */
package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderBeforeStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStopListener;
import com.easefun.polyvsdk.download.listener.internal.Canceller;
import com.easefun.polyvsdk.download.listener.internal.Lifecycle;
import com.easefun.polyvsdk.download.listener.internal.Ticker;
import com.easefun.polyvsdk.download.listener.internal.Validator;

public interface PolyvDownloaderListenerSetter {

	@Deprecated
    void setPolyvDownloadProressListener(PolyvDownloadProgressListener listener);

    /**
     * In PolyvDownloaderBase both progress overloads write one field, so a later call replaces a
     * listener set through the other overload.
     */
    void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener listener);

    void setPolyvDownloadBeforeStartListener(IPolyvDownloaderBeforeStartListener listener);

    void setPolyvDownloadStartListener(IPolyvDownloaderStartListener listener);

    void setPolyvDownloadStopListener(IPolyvDownloaderStopListener listener);

    void setPolyvDownloadSpeedListener(IPolyvDownloaderSpeedListener listener);

    /**
     * In PolyvDownloaderBase this validator is checked synchronously by callBeforeStartListener,
     * and a false result blocks the start.
     */
    void setPolyvDownloadSDKBeforeStartListener(Validator listener);

	@Deprecated
    void setPolyvDownloadSDKStartListener(Ticker listener);

	@Deprecated
    void setPolyvDownloadSDKStopListener(Canceller listener);

	@Deprecated
    void setPolyvDownloadSDKEndListener(Lifecycle listener);
}
