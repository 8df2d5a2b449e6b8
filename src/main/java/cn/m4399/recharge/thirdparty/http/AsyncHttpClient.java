package cn.m4399.recharge.thirdparty.http;

/**
 * The SDK's name for android-async-http's {@link com.loopj.android.http.AsyncHttpClient}.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
