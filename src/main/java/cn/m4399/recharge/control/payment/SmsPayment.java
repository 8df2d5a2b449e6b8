/*
 * Handles the end of an SMS web payment: onUrlResult reads the URL and JSON the web page returned,
 * picks a status code and message, and finishes the payment, passing true as the last flag only
 * for success.
 */
package cn.m4399.recharge.control.payment;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.pay.PayHandler;
import cn.m4399.recharge.control.pay.WebPayHandler;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * SMS pay ways
 * 
 */
public class SmsPayment extends WebPayHandler {

	public SmsPayment(FragmentActivity context, int payType) {
		super(context, payType);
	}

	@Override
	protected void onUrlResult(String url, JSONObject json) {
		int statusCode = 0;
		String msg = "";

		boolean containError = StringUtils.hasKeyword(url, "msg=");

		// Null JSON counts as failure 7001. Success needs stat "success", order_stat "1" and no
		// "msg=" in the URL. Otherwise an error URL gives 7001 with the backend message when
		// present, and anything else leaves code 0 with an empty message.
		if (json == null) {
			statusCode = 7001;
			msg = errorMessage(statusCode);
		} else if (json.optString("stat").equals("success") 
				&& json.optString("order_stat").equals("1") && !containError) {
			statusCode = 9000;
			msg = errorMessage(statusCode);
		} else if (containError) {
			statusCode = 7001;
			if (json.has("msg") && !json.isNull("msg")) {
				msg = json.optString("msg");
			} else {
				msg = errorMessage(statusCode);
			}
		}

		PayResult result = new PayResult(channelId, statusCode, msg, orderId,
				null, 1);
		finishConsolePay(result, DisplayMode.SHOW, false, statusCode == 9000);
	}
	
	public static class SmsPaymentFactory implements PayHandler.Factory {

		@Override
		public PayHandler create(FragmentActivity activity, int channelId) {
			return new SmsPayment(activity, channelId);
		}
	}
}
