/*
 * Pays from the user's Youbi balance. A balance string is cached in a static field shared by all
 * instances: inquireBalance fetches it from the backend, callers store it with setYoubiBalance,
 * and resetYoubiBalance puts back the sentinel text. canPay compares the order amount with that
 * cached value, startPay posts an exchange request to a fixed endpoint, and handleExchange turns
 * the response into a PayResult passed straight to notifyFinished.
 */
package cn.m4399.recharge.control.payment;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.pay.PayHandler;
import cn.m4399.recharge.control.request.PassThroughRequest;
import cn.m4399.recharge.control.request.YoubiBalanceRequest;
import cn.m4399.recharge.control.strategy.impl.InstantPayStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayFlowCallback;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.FtnnNtf;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.ToastHelper;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * Pay with Youbi.
 * 
 */
public class YoubiPayment extends PayHandler {

	/**
	 * Holds the text of the last stored balance, or the sentinel "UninquiryYoubi" before any fetch
	 * has been stored.
	 */
	protected static String youbiBalance = "UninquiryYoubi";

	public YoubiPayment(FragmentActivity context, int payType) {
		super(context, payType);
		strategy = new InstantPayStrategy();
	}

	@Override
	protected boolean canPay() {
		if (super.canPay()) {
			// 帐户佣币余额checking
			return checkSufficient(session.getMoney());
		}
		return false;
	}

	/**
	 * Both strings are parsed with 0 as the str2Double fallback. For balance "50" and money "60",
	 * 60 > 50, so a toast shows and payment is refused; equal amounts pass because the test is
	 * strict.
	 */
	private boolean checkSufficient(String money) {
		double balance = StringUtils.str2Double(getYoubiBalance(), 0);
		double pay = StringUtils.str2Double(money, 0);
		if (pay > balance) {
			ToastHelper.show(activity, FtnnRes.RString("m4399_rec_youbi_not_sufficient"), 2000);
			return false;
		}
		return true;
	}

	@Override
	public boolean startPay(Order order, PayFlowCallback callback) {
		if (super.startPay(order, callback)) {
			return true;
		}
		RequestParams params = buildRequest(String.valueOf(channelId));

		new FtnnNtf<JSONObject>(
				activity, new PassThroughRequest("https://m.gamepay.example/pay/sdk_pay_notify.php?ac=exchange",
						params), new FtnnNtf.OnResultListener<JSONObject>() {

					@Override
					public void onResult(boolean success, int statusCode,
							String errorMsg, JSONObject result) {
						FtnnLog.d("YoubiImpl", success + ": " + statusCode + ": " + result);
						if (success) {
							handleExchange(result);
						} else {
							showOrderError(errorMsg);
						}
					}
				}).execute(RStringStr("m4399_rec_exchanging_youbi"));
		return true;
	}

	private void handleExchange(JSONObject json) {
		// Null JSON gives 7003 and an empty order id, success gives 9000 with the id from
		// ordernum, and anything else gives 7002 with the id from order.
		int statusCode;
		String msg = null;
		if (json == null) {
			// Backend error.
			statusCode = 7003;
			orderId = "";
		} else if (json.optString("order_stat").equals("1")
				&& json.optString("stat").equals("success")) {
			// Pay success.
			statusCode = 9000;
			orderId = json.optString("ordernum");
		} else {
			// Pay fails.
			statusCode = 7002;
			orderId = json.optString("order");
			// optString returns an empty string for a missing key, so a 7002 result keeps ""
			// rather than falling back to errorMessage.
			msg = json.optString("msg");
		}

		msg = msg != null ? msg : errorMessage(statusCode);
		PayResult result = new PayResult(channelId, statusCode, msg, orderId,
				null, 1);

		// Unlike the web payments, the result goes straight to notifyFinished.
		notifyFinished(result, DisplayMode.SHOW);
	}

	public static class YoubiPaymentFactory implements PayHandler.Factory {

		@Override
		public PayHandler create(FragmentActivity activity, int channelId) {
			return new YoubiPayment(activity, channelId);
		}
	}
	
	public static String getYoubiBalance() {
		return youbiBalance;
	}

	public static void setYoubiBalance(String youbiBalance) {
		YoubiPayment.youbiBalance = youbiBalance;
	}

	public static void resetYoubiBalance() {
		youbiBalance = "UninquiryYoubi";
	}

	/**
	 * Receives the outcome of inquireBalance, with youbi as the balance string from the request.
	 */
	public static interface YoubiCallback {
		
		public void onResult(boolean success, int statusCode, String msg,
				String youbi);
	}
	
	/**
	 * Sends uid, token and game_union through a YoubiBalanceRequest; the displayMode flags go to
	 * FtnnNtf.execute with the progress text. The result reaches callback unchanged, so callback
	 * must not be null.
	 */
	public static void inquireBalance(final Context context, String uid, String token, String gameUnion, 
			int displayMode, final YoubiCallback callback) {
		// build params.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("game_union", gameUnion);

		// The token is left out of the log.
		FtnnLog.v("YoubiImpl", "inquiryYoubiImpl params: uid=" + uid + ", game_union=" + gameUnion);

		new FtnnNtf<String>(context,
				new YoubiBalanceRequest(params),
				new FtnnNtf.OnResultListener<String>() {

					public void onBalance(boolean success, int statusCode, String msg,
							String balance) {
						callback.onResult(success, statusCode, msg, balance);
					}

					@Override
					public void onResult(boolean success, int statusCode, String msg, String result) {
						onBalance(success, statusCode, msg, result);
					}
				}).execute(displayMode, FtnnRes.RStringStr("m4399_rec_fetching_youbi_balance"));
	}
}
