package com.easefun.polyvsdk;

import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;

/**
 * 下载进度接口 <strong>注：该接口已弃用，使用IPolyvDownloaderProgressListener</strong>
 */
@Deprecated
public interface PolyvDownloadProgressListener extends IPolyvDownloaderProgressListener {

}
