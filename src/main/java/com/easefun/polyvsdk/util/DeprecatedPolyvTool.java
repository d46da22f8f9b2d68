package com.easefun.polyvsdk.util;

/**
 * <pre>
 *   DeprecatedPolyvTool为{@link PolyvTool}的别名
 * </pre>
 */
@Deprecated
public class DeprecatedPolyvTool extends PolyvTool {
}
