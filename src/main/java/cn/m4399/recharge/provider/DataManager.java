/*
 * Keeps the last payment's finished flag and successful channel id in static fields, false and -1
 * until set. Only persist writes them, to private SharedPreferences, and commit writes
 * synchronously.
 */
package cn.m4399.recharge.provider;

import android.content.Context;

/**
 * The state of the last payment, persisted in SharedPreferences.
 */
public class DataManager {

	private static boolean finished;
	private static int successId = -1;

	public static void setFinished(boolean isFinished) {
		finished = isFinished;
	}

	public static void setSuccessId(int channelId) {
		successId = channelId;
	}

	public static void persist() {
		ContextProvider.getAppContext().getSharedPreferences("m4399_rec_data", Context.MODE_PRIVATE).edit()
				.putBoolean("finished", finished).putInt("success_id", successId).commit();
	}
}
