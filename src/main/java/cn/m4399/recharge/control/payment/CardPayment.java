/*
 * Pays with a prepaid card through the web payment flow. bindSession copies the card number and
 * password from the CardOrder, canPay checks that both are present and match the lengths listed
 * for the channel, and buildRequest sends them as kastr and kapwd. When the web page returns,
 * onUrlResult turns the returned URL and JSON into a status code and finishes the payment.
 * notifyFinished then replaces the message for delayed and failed card results with fixed tips.
 */
package cn.m4399.recharge.control.payment;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.pay.PayHandler;
import cn.m4399.recharge.control.pay.WebPayHandler;
import cn.m4399.recharge.control.strategy.impl.CardPayStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.CardOrder;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.ToastHelper;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * Card pay ways
 * 
 */
public class CardPayment extends WebPayHandler {

	// Card serial rules. [channel, serial length, password length]
	public static final int[][] cardRules = { { 72, 16, 16 }, { 73, 17, 18 },
			{ 74, 15, 19 }, { 75, 19, 18 }, { 222, 16, 16 } };

	private String serial;
	private String password;

	public CardPayment(FragmentActivity context, int payType) {
		super(context, payType);
		strategy = new CardPayStrategy();
	}

	@Override
	protected void bindSession(Order order) {
		super.bindSession(order);
		CardOrder cardOrder = (CardOrder) order;
		serial = cardOrder.getCardNumber();
		password = cardOrder.getCardPassword();
	}

	@Override
	protected boolean canPay() {
		if (!super.canPay()) {
			return false;
		}

		if (StringUtils.isEmpty(serial) || StringUtils.isEmpty(password)) {
			ToastHelper.show(
					activity,
					RStringStr("m4399_rec_empty_serial_passwd"), 2000);
			return false;
		}

		// Check the length of serial and password.
		boolean valid = true;
		String msg = "";
		// Only the first row whose channel matches is checked, and serial length is tested before
		// password length. For channel 73, a 16-character serial fails with the serial message,
		// formatted with the channel name, 17 and 18. Channels not in the table pass unchecked.
		for (int i = 0; i < cardRules.length; i++) {
			if (cardRules[i][0] == channelId) {
				// checking valid now.
				int serialLen = cardRules[i][1];
				int passwordLen = cardRules[i][2];

				if (serialLen != serial.length()) {
					msg = String.format(
							RStringStr("m4399_rec_error_serial"),
							channelInfo.detail.name, serialLen, passwordLen);
					valid = false;
				} else if (passwordLen != password.length()) {
					msg = String.format(
							RStringStr("m4399_rec_error_psword"),
							channelInfo.detail.name, serialLen, passwordLen);
					valid = false;
				}

				// Break the loop if validating done.
				break;
			}
		}
		// Show the error message if invalid.
		if (!valid) {
			ToastHelper.show(activity, msg, 2000);
			return false;
		}

		return valid;
	}

	@Override
	protected RequestParams buildRequest(String channelId) {
		RequestParams params = super.buildRequest(channelId);
		params.put("kastr", serial);
		params.put("kapwd", password);

		return params;
	}

	@Override
	protected void onUrlResult(String url, JSONObject json) {
		int statusCode = 0;
		String msg = "";
		// Whether the returned order differs from the current one.
		boolean diffOrder = true;

		// Any "msg=" in the returned URL marks it as an error result, even when the JSON reports
		// success.
		boolean containError = StringUtils.hasKeyword(url, "msg=");

		// A null JSON gives 3002 with an empty message, and the result stays marked as a different
		// order.
		if (json == null) {
			statusCode = 3002;
		} else {
			// Also true when orderId is null, since no string equals null.
			diffOrder = !json.optString("ordernum").equals(orderId);
			// Pay success.
			if (json.optString("stat").equals("success") && json.optString("order_stat").equals("1") && !containError) {
				statusCode = 9000;
				msg = errorMessage(statusCode);
				// Pay delay.
			} else if (containError && StringUtils.hasKeyword(url, "card-99")) {
				statusCode = 9001;
				msg = errorMessage(statusCode);
				diffOrder = true;
				// Pay failed.
			} else if (containError) {
				statusCode = 7001;
				if (json.has("msg") && !json.isNull("msg")) {
					msg = json.optString("msg");
				} else {
					msg = errorMessage(statusCode);
				}
			}
		}

		// When no branch matched, the code stays 0 with an empty message; the last argument is 1
		// for a different order and 0 otherwise.
		PayResult result = new PayResult(channelId, statusCode, msg, orderId,
				null, diffOrder ? 1 : 0);

		if (statusCode == 9000) {
			finishConsolePay(result, DisplayMode.SHOW, false, true);
		} else if (statusCode == 7001 && channelId == 222) {
			finishConsolePay(result, DisplayMode.SHOW, false, true);
		} else {
			finishConsolePay(result, DisplayMode.SHOW, true, false);
		}
	}

	@Override
	public void notifyFinished(PayResult result, DisplayMode mode) {
		// These fixed tips overwrite any message set in onUrlResult, including one taken from the
		// JSON.
		if (result.getCode() == 9001) {
			result.setMsg(RStringStr("m4399_rec_card_delay_tips"));
		} else if (result.getCode() == 7001) {
			result.setMsg(RStringStr("m4399_rec_card_error_tips"));
		}
		super.notifyFinished(result, mode);
	}

	public static class CardPaymentFactory implements PayHandler.Factory {

		@Override
		public PayHandler create(FragmentActivity activity, int channelId) {
			return new CardPayment(activity, channelId);
		}
	}
}
