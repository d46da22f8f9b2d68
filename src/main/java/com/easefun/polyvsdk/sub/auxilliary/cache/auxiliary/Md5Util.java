package com.easefun.polyvsdk.sub.auxilliary.cache.auxiliary;

import com.easefun.polyvsdk.PolyvSDKUtil;

/**
 * MD5
 */
public class Md5Util {
	
	/**
	 * The MD5 of the text's UTF-8 bytes, as 32 lowercase hex digits.
	 */
	public static String getMd5(String text) {
		return PolyvSDKUtil.MD5(text);
	}
}
