/*
 * Asks the Android media scanner to index a single file, so that a saved image or video shows up
 * in the device's media library.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * 用于本机相册更新
 */
public class MediaData {
	
	public static void updateToMediaDatabase(Context context, String filepath) {
		// The application context keeps the scan from holding an Activity. The null MIME-type
		// array lets the scanner infer the type, and the completion callback ignores its result.
		MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] {filepath}, null, new MediaScannerConnection.OnScanCompletedListener() {
			
			@Override
			public void onScanCompleted(String path, Uri uri) {}
		});
	}
}
