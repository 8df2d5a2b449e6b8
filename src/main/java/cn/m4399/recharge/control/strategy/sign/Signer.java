package cn.m4399.recharge.control.strategy.sign;

import cn.m4399.recharge.model.order.Order;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs orders for the backend: MD5 hex of the order's fields.
 * 
 */
public abstract class Signer {

	/**
	 * @param rawOrder
	 *            The pay channel of the request.
	 * @param order
	 *            The order to sign.
	 * @return The signature, sent as sdk_sign.
	 */
	public abstract String sign(String rawOrder, Order order);

	/**
	 * The mark of a user without one: MD5 hex of the uid and the device id.
	 */
	public String createMark(String uid, String deviceId) {
		// The uid and the device id are joined with no separator.
		return md5(uid + deviceId);
	}

	/**
	 * The fields that both online and console orders sign.
	 */
	protected String fields(String rawOrder, Order order) {
		// For example rawOrder "72", uid "10001", money "10" and mark "example" give
		// "72|10001|10|example".
		return rawOrder + "|" + order.getUid() + "|" + order.getMoney() + "|" + order.getMark();
	}

	protected static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking keeps each byte unsigned, so every byte gives exactly two lowercase hex
				// digits and the result is always 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
