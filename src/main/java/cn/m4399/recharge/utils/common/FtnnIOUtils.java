package cn.m4399.recharge.utils.common;

import android.os.Environment;

import java.io.File;

public class FtnnIOUtils {

	/**
	 * A file on the external storage, or null while it is not mounted.
	 */
	public static File getExternalFile(String name) {
		// Any state but mounted gives null, and that includes read-only.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return new File(Environment.getExternalStorageDirectory(), name);
	}
}
