package cn.m4399.recharge.control.strategy.sign;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * The encoding of signed order states shared with the backend: Base64 of the joined parts.
 * 
 */
public class SignUtils {

	/**
	 * Parts are joined with no separator, so callers pass their own. For example {"A1", "|",
	 * "10001"} encodes "A1|10001".
	 */
	public static String nativeEncode(String[] parts) {
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			joined.append(part);
		}
		try {
			// NO_WRAP keeps the output on one line.
			return Base64.encodeToString(joined.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this only satisfies the checked exception.
			throw new IllegalStateException(e);
		}
	}

	public static String nativeDecode(String encoded) {
		try {
			return new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
