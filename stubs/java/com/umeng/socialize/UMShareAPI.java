// Stand-in for the Umeng share SDK's entry point (not served by any registry).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Tells whether a share platform's app is installed and recent enough, from the package manager.
 */
public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        return packageOf(activity, media) != null;
    }

    public boolean isSupport(Activity activity, SHARE_MEDIA media) {
        PackageInfo info = packageOf(activity, media);
        return info != null && info.versionCode >= media.minVersionCode;
    }

    private static PackageInfo packageOf(Activity activity, SHARE_MEDIA media) {
        try {
            return activity.getPackageManager().getPackageInfo(media.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
