/*
 * Request to the default endpoint whose result is the "url" field of the response.
 */
package cn.m4399.recharge.control.request;

import cn.m4399.recharge.thirdparty.http.RequestParams;

import org.json.JSONObject;

/**
 * Used for pay methods which need a url for next process.
 * 
 */
public class UrlRequest extends BaseRequest<String> {

	public UrlRequest(RequestParams params) {
		super(BaseRequest.defaultUrl(), params);
	}

	@Override
	public void onFinished(boolean success, int statusCode) {
		;
	}

	public String parseUrl(JSONObject json) {
		// Null JSON gives null; a response without "url" gives an empty string, as optString does.
		return json != null ? json.optString("url") : null;
	}

	@Override
	public String parseResponse(JSONObject resultJson) {
		return parseUrl(resultJson);
	}
}
