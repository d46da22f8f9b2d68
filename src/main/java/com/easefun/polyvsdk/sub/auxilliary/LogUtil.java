/*
 * Static wrapper over android.util.Log that appends a stack trace to each message. Shared state
 * set by init decides output: isShow switches everything off, and level picks between per-call
 * levels and one fixed output level. Each public v, d, i, w and e overload funnels into the
 * four-argument form, which either logs at its own level or hands off to checkShow.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * log
 */
public class LogUtil {
	
	/**
	 * When false, every *_show method returns without logging, whatever the level.
	 */
	public static boolean isShow = true;
	/** TAG */
	public static String TAG = "video-sdk";

	/**
	 * With level at LEVEL_DEFAULT, each call logs at its own priority. With level set to V through
	 * E, every call is written at that one priority instead.
	 */
	public static final int LEVEL_DEFAULT = -1;

	public static final int V = 0;

	public static final int D = 1;

	public static final int I = 2;

	public static final int W = 3;

	public static final int E = 4;
	/** Show logcat of what level */
	public static int level = LEVEL_DEFAULT;

	private LogUtil() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * Out-of-range levels fall back to LEVEL_DEFAULT: init(true, "sdk", 7) stores -1. A null tag
	 * throws NullPointerException before any field changes.
	 */
	public static void init(boolean isShow, String TAG, int level) {
		CheckRuntime.checkNotNull("tag", TAG);
		LogUtil.isShow = isShow;
		LogUtil.TAG = TAG;
		LogUtil.level = ((level < LEVEL_DEFAULT || level > E) ? LEVEL_DEFAULT : level);
	}

	/**
	 * The log priority comes from the configured level, not from the method the caller used. For
	 * example, with level W, LogUtil.i("x") reaches Log.w.
	 */
	private static void checkShow(String tag, String msg, Throwable tr) {
		switch (level) {
		case V:
			v_show(tag, msg, tr);
			break;
		case D:
			d_show(tag, msg, tr);
			break;
		case I:
			i_show(tag, msg, tr);
			break;
		case W:
			w_show(tag, msg, tr);
			break;
		case E:
			e_show(tag, msg, tr);
			break;
		default:
			break;
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String msg, Throwable tr) {
		i(TAG, msg, tr);
	}

	public static void i(String tag, String msg) {
		i(tag, msg, null);
	}

	/**
	 * The same routing repeats in d, v, e and w; only the priority used in the LEVEL_DEFAULT
	 * branch differs.
	 */
	public static void i(String tag, String msg, Throwable tr) {
		if (level == LEVEL_DEFAULT) {
			i_show(tag, msg, tr);
		} else {
			checkShow(tag, msg, tr);
		}
	}

	private static void i_show(String tag, String msg, Throwable tr) {
		if (isShow) {
			// A newline is always appended, so a call without a Throwable logs msg followed by an
			// empty line.
			Log.i(tag, msg + "\n" + getStackTraceString(tr));
		}
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String msg, Throwable tr) {
		d(TAG, msg, tr);
	}

	public static void d(String tag, String msg) {
		d(tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (level == LEVEL_DEFAULT) {
			d_show(tag, msg, tr);
		} else {
			checkShow(tag, msg, tr);
		}
	}

	private static void d_show(String tag, String msg, Throwable tr) {
		if (isShow) {
			Log.d(tag, msg + "\n" + getStackTraceString(tr));
		}
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String msg, Throwable tr) {
		v(TAG, msg, tr);
	}

	public static void v(String tag, String msg) {
		v(tag, msg, null);
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (level == LEVEL_DEFAULT) {
			v_show(tag, msg, tr);
		} else {
			checkShow(tag, msg, tr);
		}
	}

	private static void v_show(String tag, String msg, Throwable tr) {
		if (isShow) {
			Log.v(tag, msg + "\n" + getStackTraceString(tr));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		e(TAG, msg, tr);
	}

	public static void e(String tag, String msg) {
		e(tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (level == LEVEL_DEFAULT) {
			e_show(tag, msg, tr);
		} else {
			checkShow(tag, msg, tr);
		}
	}

	private static void e_show(String tag, String msg, Throwable tr) {
		if (isShow) {
			Log.e(tag, msg + "\n" + getStackTraceString(tr));
		}
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String msg, Throwable tr) {
		w(TAG, msg, tr);
	}

	public static void w(String tag, String msg) {
		w(tag, msg, null);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (level == LEVEL_DEFAULT) {
			w_show(tag, msg, tr);
		} else {
			checkShow(tag, msg, tr);
		}
	}

	private static void w_show(String tag, String msg, Throwable tr) {
		if (isShow) {
			Log.w(tag, msg + "\n" + getStackTraceString(tr));
		}
	}

	/**
	 * Returns an empty string for null, which keeps the message-plus-trace concatenation in the
	 * *_show methods free of the text "null".
	 */
	public static String getStackTraceString(Throwable tr) {
		if (tr == null) {
			return "";
		}
		PrintWriter pw = null;
		try {
			final StringWriter sw = new StringWriter();
			pw = new PrintWriter(sw);
			tr.printStackTrace(pw);
			pw.flush();
			return sw.toString();
		} finally {
			IOUtil.closeIO(pw);
		}
	}
}
