/*
 * Static log gate: each level checks one shared flag, which stays false until setLogEnabled(true),
 * and then joins its arguments into one message.
 */
package cn.m4399.recharge.utils.common;

import android.util.Log;

/**
 * SDK log, written only while enabled by the pay settings.
 */
public class FtnnLog {

	private static boolean logEnabled = false;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void v(String tag, Object... msg) {
		if (logEnabled) {
			Log.v(tag, join(msg));
		}
	}

	public static void d(String tag, Object... msg) {
		if (logEnabled) {
			Log.d(tag, join(msg));
		}
	}

	public static void w(String tag, Object... msg) {
		if (logEnabled) {
			Log.w(tag, join(msg));
		}
	}

	public static void e(String tag, Object... msg) {
		if (logEnabled) {
			Log.e(tag, join(msg));
		}
	}

	/**
	 * Parts are appended with no separator and a null part becomes "null", so d("T", "id=", 5)
	 * logs "id=5".
	 */
	private static String join(Object... msg) {
		StringBuilder builder = new StringBuilder();
		for (Object part : msg) {
			builder.append(part);
		}
		return builder.toString();
	}
}
