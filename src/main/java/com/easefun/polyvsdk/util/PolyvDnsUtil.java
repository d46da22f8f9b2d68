package com.easefun.polyvsdk.util;

import android.text.TextUtils;

import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.easefun.polyvsdk.PolyvSDKClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Points the segments of a playlist at addresses resolved through the DNS service.
 */
public class PolyvDnsUtil {

    /** A segment URL's scheme and host name (not an IPv4 address). */
    private static final Pattern TS_HOST = Pattern.compile("(https?://)([^/\\s]*[a-zA-Z][^/\\s]*)(/[^\\s]*\\.ts)");

    /**
     * Rewrites each segment "http://host/path.ts" as "http://ip/host/path.ts", ip being host's
     * address from the DNS service; the playlist comes back as it was without that service or an
     * address.
     */
    public static String tsReplaceInM3U8(String m3u8) {
        HttpDnsService dnsService = PolyvSDKClient.getInstance().getHttpDnsService();
        if (dnsService == null || TextUtils.isEmpty(m3u8)) {
            return m3u8;
        }
        Matcher matcher = TS_HOST.matcher(m3u8);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String ip = dnsService.getIpByHostAsync(matcher.group(2));
            String replacement = TextUtils.isEmpty(ip) || ip.contains(":") ? matcher.group()
                    : matcher.group(1) + ip + "/" + matcher.group(2) + matcher.group(3);
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
