package cn.m4399.recharge.thirdparty.http;

/**
 * The SDK's name for android-async-http's {@link com.loopj.android.http.JsonHttpResponseHandler}.
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
