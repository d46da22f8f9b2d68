/*
 * Reports whether the device has a connected active network by asking the system connectivity
 * service on each call.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络检查
 */
public class NetWorkCheck {
	
	/**
	 * True while the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as not connected.
		final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
