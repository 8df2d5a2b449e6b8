/*
 * Prefetches the Youbi balance for online games: it resets the cached balance, starts a silent,
 * cancelable inquiry for the current order's user, and caches the returned balance only on
 * success.
 */
package cn.m4399.recharge.control.prepay.handler;

import android.content.Context;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payment.YoubiPayment;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.FtnnNtf;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * Request Youbi balance from backend to cache.
 * 
 */
public class OnlinePrePay implements PrePayHandler {

	@Override
	public void prePay(Context context) {
		doPrePay(context);
	}

	private void doPrePay(Context context) {
		// Reset youbiBalance before inquiring.
		YoubiPayment.resetYoubiBalance();

		final Order order = Order.getInstance();
		YoubiPayment.inquireBalance(context, order.getUid(), order.getToken(), RechargeSettings.getSettings()
				.getGameUnion(), FtnnNtf.SILENCE | FtnnNtf.CANCELABLE, 
				new YoubiPayment.YoubiCallback() {
					
					@Override
					public void onResult(boolean success, int statusCode, String msg, String youbi) {
						FtnnLog.d("OnlinePrePay", "Pre-inquiry youbi: " + success + ", " + statusCode + ", " + youbi);
						if (success){
							YoubiPayment.setYoubiBalance(youbi);
						}
					}
				});
	}
}
