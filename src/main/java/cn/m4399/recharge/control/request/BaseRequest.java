package cn.m4399.recharge.control.request;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.thirdparty.http.RequestParams;

import org.json.JSONObject;

/**
 * Base generic pay request. Subclass should specify the result type, define
 * to-result parser.
 * 
 */
public abstract class BaseRequest<Type> {

	// Save as the backend url and request params.
	protected String url;
	/**
	 * Both url and params are stored as given and exposed through the getters.
	 */
	protected RequestParams params;

	public BaseRequest(String url, RequestParams params) {
		this.url = url;
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public RequestParams getParams() {
		return params;
	}
	
	/**
	 * Console games use the "offapi" action and all others "api". The settings are read on each
	 * call, so the URL follows the current settings.
	 */
	public static final String defaultUrl() {
		return RechargeSettings.getSettings().isConsoleGame() ? "https://m.gamepay.example/pay/sdk_pay_notify.php?ac=offapi"
				: "https://m.gamepay.example/pay/sdk_pay_notify.php?ac=api";
	}

	/**
	 * Get result when call backend {@link #url} with {@link #params}.
	 * 
	 * @param resultJson
	 *            The response.
	 * @return The parsed result.
	 */
	public abstract Type parseResponse(JSONObject resultJson);

	/**
	 * Called when the request has finished.
	 * 
	 * @param success
	 *            Result success or failed.
	 * @param statusCode
	 *            The status code.
	 */
	public abstract void onFinished(boolean success, int statusCode);
}
