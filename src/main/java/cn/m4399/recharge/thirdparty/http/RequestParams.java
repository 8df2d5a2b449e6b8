package cn.m4399.recharge.thirdparty.http;

/**
 * The SDK's name for android-async-http's {@link com.loopj.android.http.RequestParams}.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
