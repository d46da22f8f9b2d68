// Stand-in for the Alibaba HTTPDNS SDK's resolving service (not served by any registry).
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Resolves host names through the system resolver instead of the HTTPDNS servers.
 */
public class HttpDnsService {

    HttpDnsService() {
    }

    /** Nothing to do: the system resolver follows network changes by itself. */
    public void setPreResolveAfterNetworkChanged(boolean enable) {
    }

    /** The host's IPv4 or IPv6 address as text, or null when it cannot be resolved. */
    public String getIpByHostAsync(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
