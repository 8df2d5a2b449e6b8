/*
 * Posts the given params to the backend's balance action; through FtnnNtf, the result object's
 * "balance" field comes back as the answer.
 */
package cn.m4399.recharge.control.request;

import cn.m4399.recharge.thirdparty.http.RequestParams;

import org.json.JSONObject;

/**
 * Asks the backend for the user's youbi balance.
 * 
 */
public class YoubiBalanceRequest extends BaseRequest<String> {

	public YoubiBalanceRequest(RequestParams params) {
		super("https://m.gamepay.example/pay/sdk_pay_notify.php?ac=balance", params);
	}

	@Override
	public void onFinished(boolean success, int statusCode) {
		;
	}

	@Override
	public String parseResponse(JSONObject resultJson) {
		// optString gives "" when the key is absent, while a response without a result object
		// gives null.
		return resultJson != null ? resultJson.optString("balance") : null;
	}
}
