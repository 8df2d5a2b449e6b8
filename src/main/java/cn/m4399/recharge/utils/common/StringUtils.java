/*
 * String helpers that accept null: parsing with a fallback value, regex extraction, a keyword test
 * and UTF-8 URL encoding.
 */
package cn.m4399.recharge.utils.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static int str2Int(String str, int defValue) {
		try {
			// parseInt also throws NumberFormatException for null, so null, "" and "12a" all give
			// defValue.
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static double str2Double(String str, double defValue) {
		try {
			return Double.parseDouble(str);
		} catch (NumberFormatException e) {
			return defValue;
		} catch (NullPointerException e) {
			return defValue;
		}
	}

	/**
	 * The text between the first match of startRegex and the next match of endRegex, or null.
	 */
	public static String extractSubstring(String src, String startRegex, String endRegex) {
		if (src == null) {
			return null;
		}
		// Both arguments are regex text, not literals; without DOTALL the lazy group stops at a
		// line break, and extractSubstring("a[x]b", "\\[", "\\]") returns "x".
		Matcher matcher = Pattern.compile(startRegex + "(.*?)" + endRegex).matcher(src);
		return matcher.find() ? matcher.group(1) : null;
	}

	public static boolean hasKeyword(String src, String keyword) {
		return src != null && src.contains(keyword);
	}

	public static String URLEncode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
