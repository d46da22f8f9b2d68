package com.valrira.childrenarttest;

import android.app.Application;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;

/**
 * Sets the video SDK up once: the account from the app's settings, the download dir and the
 * SDK's stores.
 */
public class ChildrenArtApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        client.setConfig(getString(R.string.polyv_user_id), getString(R.string.polyv_secret_key),
                getString(R.string.polyv_read_token), getString(R.string.polyv_write_token));
        File downloadDir = new File(getExternalFilesDir(null), "polyvdownload");
        downloadDir.mkdirs();
        client.setDownloadDir(downloadDir);
        client.initSetting(this);
    }
}
