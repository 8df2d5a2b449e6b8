/*
 * Runs an SMS-channel payment. Once the base checks pass, it asks the server for an order through
 * a pass-through request and stores the returned order id locally. It then hands the JSON reply to
 * the subclass via handleOrder; a failed request shows an order-error toast instead. showSmsTimer
 * opens a timer fragment keyed by that order id and channel, and routes its result into
 * finishConsolePay.
 */
package cn.m4399.recharge.control.pay;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.request.PassThroughRequest;
import cn.m4399.recharge.control.strategy.pay.SmsPayStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayFlowCallback;
import cn.m4399.recharge.model.callbacks.PayResultCallback;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.FtnnNtf;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.fragment.concrete.other.SmsTimerFragment;

import org.json.JSONObject;

public abstract class SmsPayHandler extends PayHandler {

	public SmsPayHandler(FragmentActivity activity, int channelId) {
		super(activity, channelId);

		// Set after super() because the base constructor leaves strategy unset. Since canPay is
		// overridden below, only checkInput consults this strategy.
		strategy = new SmsPayStrategy();
	}

	@Override
	public boolean startPay(Order order, PayFlowCallback callback) {
		// With canPay fixed to true, only an unsupported channel makes the base return true here
		// and stops the request.
		if (!super.startPay(order, callback)) {
			RequestParams params = buildRequest(String.valueOf(channelId));
			new FtnnNtf<JSONObject>(activity, new PassThroughRequest(params),
					new FtnnNtf.OnResultListener<JSONObject>() {

						@Override
						public void onResult(boolean status, int statusCode,
								String desc, JSONObject result) {
							if (status) {
								// orderId must be assigned before saveOrder and handleOrder,
								// because both read the field.
								orderId = result.optString("order");
								saveOrder();
								handleOrder(result);
							} else {
								showOrderError(desc);
							}
						}
					}).execute(RStringStr("m4399_rec_on_processing"));
		}

		// Returns true on every path, so the caller treats the payment as handled even while the
		// request is still running.
		return true;
	}

	protected abstract void handleOrder(JSONObject result);

	@Override
	protected boolean canPay() {
		// Skip the strategy check.
		return true;
	}

	public void showSmsTimer() {
		Bundle args = new Bundle();
		args.putString("porder", orderId);
		args.putInt("channel", channelId);

		SmsTimerFragment smsTimer = new SmsTimerFragment();
		smsTimer.setArguments(args);
		smsTimer.setResultCallback(new PayResultCallback() {

			@Override
			public void onResult(PayResult payResult) {
				// Codes 9000 or 5003 count as success, the same test finishConsolePay uses to
				// choose the history state. On success the history entry is marked and submitted;
				// otherwise it is only saved.
				boolean isSuccess = payResult.getCode() == 9000
						|| payResult.getCode() == 5003;
				if (isSuccess) {
					finishConsolePay(payResult, DisplayMode.SHOW, false, true);
				} else {
					finishConsolePay(payResult, DisplayMode.SHOW, true, false);
				}
			}
		});
		callback.showFragment(smsTimer, channelId);
	}
}
