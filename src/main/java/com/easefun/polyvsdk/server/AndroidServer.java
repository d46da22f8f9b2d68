/*
 * Local HTTP server that feeds HLS content to the player. serve picks a branch by URI suffix.
 * ".ts" segments are read from files under the download directory, while ".m3u8" playlists and
 * ".key" files come from the native getHlsData. Every failure is reported to analytics with the
 * static pid and uid and answered with null. A success always returns status OK with content type
 * video/mp2t.
 */
package com.easefun.polyvsdk.server;

import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.server.httpd.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

@Deprecated
class AndroidServer extends HttpServer {

	private static final String TAG = AndroidServer.class.getSimpleName();
	
	static {
		// Loads the native library when the class is initialised, before any instance exists, so
		// getHlsData can be bound; if loading fails, class initialisation fails.
		System.loadLibrary("polyvModule");
	}

	private String host = "";
	private int port = 0;
	private static String pid = "";
	private static String uid = "";
	
	public AndroidServer(String host, int port) {
		super(host, port);
		this.host = host;
		this.port = port;
	}

	@Override
	public HttpResponse serve(HttpSession httpSession) {
		InputStream inputStream = null;
		
		String uri = httpSession.getUri();
		// The playlist and key branches pass the full URL including the query string to native
		// code, while the segment branch builds its file path from the bare URI.
		String sURL = uri;
		if (!TextUtils.isEmpty(httpSession.getQueryString())) {
			sURL += "?" + httpSession.getQueryString();
		}
		if (isTsUrl(uri)) {
			//发起对于TS文件的请求
			String vpid = PolyvSDKUtil.getVpidFromTsUrl(uri);
			
			// Segment path is the download directory, a separator, then the speed name and "_"
			// only for 1.5x speed, then the vpid followed by the URI.
			StringBuilder segmentPath = new StringBuilder();
			segmentPath.append(PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath()).append(File.separator);
			Map<String, String> parameters = httpSession.getParameters();
			if (parameters.containsKey("speed")) {
				String speed = parameters.get("speed");
				Video.HlsSpeedType hlsSpeedType = Video.HlsSpeedType.getHlsSpeedType(speed);
				if (hlsSpeedType != null && hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
					segmentPath.append(hlsSpeedType.getName()).append("_");
				}
			}
			segmentPath.append(vpid).append(uri);
			Log.d(TAG,String.format("%s %d", segmentPath.toString(),PolyvSDKClient.getInstance().getPort()));
			File hlsFile = new File(segmentPath.toString());
			// Canonical paths are compared so a URI containing ".." that resolves outside the
			// download directory is not opened.
			if(isInsideDir(PolyvSDKClient.getInstance().getDownloadDir(), hlsFile) && hlsFile.exists()){
				try{
				inputStream = new FileInputStream(hlsFile);
				}catch(FileNotFoundException e){
					String fullMsg=PolyvSDKUtil.getExceptionFullMessage(e,-1); 
					Log.e(TAG, fullMsg);
					PolyvQOSAnalytics.logError(pid, uid, "android_server_exception", "", "", segmentPath.toString(), "",
							PolyvQOSAnalytics.getQOSAnalyticsParam(), PolyvSDKUtil.getExceptionFullMessage(e), "", "");
				}
			}else{
				Log.e(TAG, "文件丢失:" + segmentPath.toString());
				PolyvQOSAnalytics.logError(pid, uid, "android_server_file_not_found", "", "", segmentPath.toString(), "",
						PolyvQOSAnalytics.getQOSAnalyticsParam(), "", "", "");
			}
		} else if (isM3u8Url(uri)) {
			//发起对于M3U8文件的请求
			Log.d(TAG,String.format("%s %d", sURL,PolyvSDKClient.getInstance().getPort()));
			byte[] data = getHlsData(sURL);
			if(data != null && data.length!= 0){
			inputStream = new ByteArrayInputStream(data);
			}else{
				PolyvQOSAnalytics.logError(pid, uid, "android_server_get_hls_data_m3u8_error", "", "", sURL, "",
						PolyvQOSAnalytics.getQOSAnalyticsParam(), "", "", "");
				return null;
			}
		} else if(isKeyUrl(uri)) {
			//发起对于KEY文件的请求
			Log.d(TAG,String.format("%s %d", sURL,PolyvSDKClient.getInstance().getPort()));
			byte[] data = getHlsData(sURL);
			// A key response is accepted only when it is exactly 16 bytes.
			if(data != null && data.length!= 0 && data.length == 16){
			inputStream = new ByteArrayInputStream(data);
			}else{
				PolyvQOSAnalytics.logError(pid, uid, "android_server_get_hls_data_key_error", "", "", sURL, "",
						PolyvQOSAnalytics.getQOSAnalyticsParam(), "", "", "");
				return null;
			}
		}

		// Reached with a null stream when a segment file is missing or could not be opened, or
		// when the URI matches none of the three suffixes.
		if (inputStream == null) {
			PolyvQOSAnalytics.logError(pid, uid, "android_server_input_stream_error", "", "", sURL, "",
					PolyvQOSAnalytics.getQOSAnalyticsParam(), "", "", "");
			return null;
		}
		// The same content type is sent for segments, playlists and keys.
		return new HttpResponse(HttpResponse.HttpStatus.OK, "video/mp2t", inputStream);
	}
	
	private boolean isTsUrl(String uri) {
		return uri.endsWith(".ts");
	}

	/**
	 * Appending the separator stops a sibling such as /data/dl2 from matching the base /data/dl;
	 * any I/O error while resolving paths counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isM3u8Url(String uri) {
		return uri.endsWith(".m3u8");
	}
	
	private boolean isKeyUrl(String uri) {
		return uri.endsWith(".key");
	}
	
	private native byte[] getHlsData(String urlStr);

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Package-private; AndroidService calls it between start attempts to try a new port with the
	 * same instance.
	 */
	void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * Static, so the value set here is shared by every instance and used in all error reports.
	 */
	public static void setPid(String paramPid) {
		pid = paramPid;
	}

	public static void setUid(String paramUid) {
		uid = paramUid;
	}

}
