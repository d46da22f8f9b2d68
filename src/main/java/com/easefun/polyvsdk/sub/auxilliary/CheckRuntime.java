/*
 * Argument guards that throw unchecked exceptions on failure and otherwise return the value
 * unchanged, so a check can wrap an assignment inline.
 */
package com.easefun.polyvsdk.sub.auxilliary;

/**
 * 检查参数
 */
public class CheckRuntime {
	
	public static <T> T checkNotNull(String name, T t) {
		if (t == null) {
			throw new NullPointerException(name + " is null");
		}
		return t;
	}
	
	/**
	 * Zero passes here; only negative values throw.
	 */
	public static int checkRange_less0(String name, int value) {
		if (value < 0) {
			throw new IllegalArgumentException(name + " must be greater than or equal to 0");
		}
		return value;
	}
	
	/**
	 * Stricter than checkRange_less0: zero also throws, so only values of 1 or more pass.
	 */
	public static int checkRange_lessequal0(String name, int value) {
		if (value <= 0) {
			throw new IllegalArgumentException(name + " must be greater than zero");
		}
		return value;
	}
}
