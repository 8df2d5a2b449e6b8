/*
 * Turns resource names into ids at run time through Resources.getIdentifier, using the app context
 * that ContextProvider holds at call time, so a context must be set before the first lookup.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;

import cn.m4399.recharge.provider.ContextProvider;

/**
 * Resources of the SDK, looked up by name in the app's package.
 */
public class FtnnRes {

	public static int RId(String name) {
		return identifier(name, "id");
	}

	public static int RString(String name) {
		return identifier(name, "string");
	}

	public static int RDrawable(String name) {
		return identifier(name, "drawable");
	}

	public static int RLayout(String name) {
		return identifier(name, "layout");
	}

	public static int RRaw(String name) {
		return identifier(name, "raw");
	}

	/**
	 * getIdentifier gives 0 for an unknown name, and getString then throws
	 * Resources.NotFoundException instead of returning text.
	 */
	public static String RStringStr(String name) {
		return ContextProvider.getAppContext().getString(RString(name));
	}

	private static int identifier(String name, String type) {
		Context context = ContextProvider.getAppContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
