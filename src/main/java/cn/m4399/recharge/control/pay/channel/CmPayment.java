/*
 * Pays through the SMSPaycode purchase SDK once an order has been placed. handleOrder configures
 * the SDK from the order response and starts an sms order with this object as listener. The SDK
 * later reports back through onBillingFinish: code 1001 with a non-null result starts the sms
 * timer, and every other code becomes a PayResult passed to notifyFinished.
 */
package cn.m4399.recharge.control.pay.channel;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.recharge.control.pay.PayHandler;
import cn.m4399.recharge.control.pay.SmsPayHandler;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashMap;

import org.json.JSONObject;

import sms.purchasesdk.cartoon.OnSMSPaycodeListener;
import sms.purchasesdk.cartoon.SMSPaycode;

public class CmPayment extends SmsPayHandler implements OnSMSPaycodeListener {

	/**
	 * Registered in PayChannelFactory under key 84; builds a CmPayment for the given activity and
	 * pay type.
	 */
	public static class CmPayFactory implements PayHandler.Factory {

		@Override
		public PayHandler create(FragmentActivity act, int payType) {
			return new CmPayment(act, payType);
		}

	}

	public SMSPaycode smsPaycode;

	public CmPayment(FragmentActivity activity, int payType) {
		super(activity, payType);
	}

	@Override
	protected void handleOrder(JSONObject result) {
		FtnnLog.v("CMPayImpl", "onPlaceOrderSuccess: " + result);

		try {
			smsPaycode = SMSPaycode.getInstance();
			smsPaycode.setAppInfo(result.optString("appid"),
					result.optString("appkey"));
			// The last argument is characters 2 to 17 of the order field, 16 in all. An order
			// shorter than 18 characters, including the "0" default, throws, and the catch below
			// turns that into a toast.
			smsPaycode.smsOrder(activity, result.optString("paycode"), this,
					result.optString("order", "0").substring(2, 18));
		} catch (Exception e) {
			e.printStackTrace();
			String message = FtnnRes.RStringStr("m4399_rec_sms_yidong_smsorder_error")
					+ ": " + e.getMessage();
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBillingFinish(int code, HashMap billingResult) {
		FtnnLog.v("CMPayImpl", "Billing finish: {code: " + code
				+ ", billingResult: " + billingResult + "}");

		// Code 1001 with a null billingResult does nothing at all.
		if (1001 == code) {
			if (null != billingResult) {
				FtnnLog.d("CMPayImpl",
						SMSPaycode.getDescription(code) + ", " + billingResult);
				showSmsTimer();
			}
		} else {
			PayResult result = new PayResult(channelId, code,
					SMSPaycode.getReason(code), orderId,
					channelInfo.detail.name, 1);
			notifyFinished(result, PayHandler.DisplayMode.SHOW);
		}
	}

}
