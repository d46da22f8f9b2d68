package com.easefun.polyvsdk.util;

/**
 * Screen helpers; {@link ScreenTool} is its old name. None of its helpers are called here.
 */
public class PolyvScreenTool {
}
