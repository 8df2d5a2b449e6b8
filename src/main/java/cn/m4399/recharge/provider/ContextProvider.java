package cn.m4399.recharge.provider;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The game's context, set once by the SDK's caller.
 */
public class ContextProvider {

	/**
	 * setContext must run before any getter here, since getAppContext and getPhone use this field
	 * directly.
	 */
	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static Context getContext() {
		return context;
	}

	public static Context getAppContext() {
		return context.getApplicationContext();
	}

	/**
	 * The device's line number, "" when none.
	 */
	public static String getPhone() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A device with no telephony service also gives "".
		String phone = tm != null ? tm.getLine1Number() : null;
		return phone != null ? phone : "";
	}
}
