/*
 * Empty subclass exposing PolyvVideoUtil's members under this package.
 */
package com.easefun.polyvsdk.ijk;

import com.easefun.polyvsdk.video.PolyvVideoUtil;

public class IjkUtil extends PolyvVideoUtil {
}
