/*
 * Empty subclass giving PolyvValidateM3U8VideoReturnType a name in this package.
 */
package com.easefun.polyvsdk.ijk;

import com.easefun.polyvsdk.video.PolyvValidateM3U8VideoReturnType;

public class IjkValidateM3U8VideoReturnType extends PolyvValidateM3U8VideoReturnType {
}
