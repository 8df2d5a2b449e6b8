/*
 * Request whose result is the backend's JSON response itself, sent to the default endpoint or to a
 * given URL.
 */
package cn.m4399.recharge.control.request;

import cn.m4399.recharge.thirdparty.http.RequestParams;

import org.json.JSONObject;

/**
 * Pass through http json response as result.
 * 
 */
public class PassThroughRequest extends BaseRequest<JSONObject> {

	public PassThroughRequest(RequestParams params) {
		super(BaseRequest.defaultUrl(), params);
	}
	
	public PassThroughRequest(String url, RequestParams params) {
		super(url, params);
	}

	@Override
	public void onFinished(boolean success, int statusCode) {
		;
	}

	@Override
	public JSONObject parseResponse(JSONObject resultJson) {
		// Returns the same object unchanged, null included; onFinished does nothing.
		return passThrough(resultJson);
	}

	public JSONObject passThrough(JSONObject resultJson) {
		return resultJson;
	}
}
