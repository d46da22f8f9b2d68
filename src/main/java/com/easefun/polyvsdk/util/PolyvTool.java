package com.easefun.polyvsdk.util;

/**
 * General helpers; {@link DeprecatedPolyvTool} is its old name. None of its helpers are called here.
 */
public class PolyvTool {
}
