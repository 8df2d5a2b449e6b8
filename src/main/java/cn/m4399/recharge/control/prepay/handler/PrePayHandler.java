package cn.m4399.recharge.control.prepay.handler;

import android.content.Context;

/**
 * Work done before a payment, made by {@link PrePayFactory}.
 * 
 */
public interface PrePayHandler {

	void prePay(Context context);
}
