// Stand-in for the Alibaba HTTPDNS SDK's entry point (not served by any registry).
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

/**
 * Hands out the one resolving service of the process; the account id is not checked.
 */
public class HttpDns {

    private static HttpDnsService service;

    private HttpDns() {
    }

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        if (service == null) {
            service = new HttpDnsService();
        }
        return service;
    }
}
