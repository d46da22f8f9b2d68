/*
 * Argument guards like CheckRuntime's, except that each failure is a plain checked Exception, so
 * callers must declare or catch it. Each check that passes returns its input unchanged.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import java.io.File;

/**
 * 检查参数
 */
public class CheckThrows {
	
	public static <T> T checkNotNull(String name, T t) throws Exception {
		if (t == null) {
			throw new Exception(name + " is null");
		}
		return t;
	}
	
	/**
	 * Throws only when the path names an existing regular file; a path that does not exist passes,
	 * as does an existing directory. A null path fails inside the File constructor with a
	 * NullPointerException rather than this message.
	 */
	public static String checkNotFile(String name, String s) throws Exception {
		if (new File(s).isFile()) {
			throw new Exception(name + " must be a directory");
		}
		return s;
	}
	
	public static int checkRange_less0(String name, int value) throws Exception {
		if (value < 0) {
			throw new Exception(name + " must be greater than or equal to 0");
		}
		return value;
	}
	
	public static int checkRange_lessequal0(String name, int value) throws Exception {
		if (value <= 0) {
			throw new Exception(name + " must be greater than zero");
		}
		return value;
	}
}
