package com.easefun.polyvsdk.util;

/**
 * <pre>
 *   ScreenTool为{@link PolyvScreenTool}的别名
 * </pre>
 */
@Deprecated
public class ScreenTool extends PolyvScreenTool {
}
