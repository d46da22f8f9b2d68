// Stand-in for the Umeng share SDK's platform list (not served by any registry).
package com.umeng.socialize.bean;

/**
 * A share platform: its app's package and the oldest version code that is supported.
 */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm", 1000);

    public final String packageName;
    public final int minVersionCode;

    SHARE_MEDIA(String packageName, int minVersionCode) {
        this.packageName = packageName;
        this.minVersionCode = minVersionCode;
    }
}
