/*
 * Runs a payment through a web page. After the base and strategy checks pass, it asks the server
 * for a pay URL, takes the order id from it, saves the order and opens a web dialog. The dialog
 * reports each captured URL to dialogListener. For console games, a URL carrying the error keyword
 * starts a signed notify query whose decoded reply becomes a result code. Any other URL is fetched
 * as JSON and handed to the subclass through onUrlResult. Failed HTTP requests in either branch
 * end with code 3003 through notifyFinished.
 */
package cn.m4399.recharge.control.pay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.request.UrlRequest;
import cn.m4399.recharge.control.strategy.pay.WebPayStrategy;
import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayFlowCallback;
import cn.m4399.recharge.model.callbacks.StatusCallback;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.FtnnNtf;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnPayWebDialog;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class WebPayHandler extends PayHandler {
	/** Shown while the result of a captured url is fetched. */
	protected MyProgressDialog progressBar;

	public WebPayHandler(FragmentActivity activity, int payChannel) {
		super(activity, payChannel);

		// Generic pay strategy.
		this.strategy = new WebPayStrategy();
		// Created once and reused for every online URL fetch; it is shown in onStart and hidden in
		// onFinish.
		progressBar = MyProgressDialog.create(activity,
				RStringStr("m4399_rec_on_parsing_result"));
	}

	@Override
	public boolean startPay(Order order, PayFlowCallback cb) {
		if (!super.startPay(order, cb)) {
			RequestParams params = buildRequest(String.valueOf(channelId));
			new FtnnNtf<String>(activity, new UrlRequest(params),
					new FtnnNtf.OnResultListener<String>() {

						@Override
						public void onResult(boolean status, int statusCode,
								String desc, String result) {
							if (status) {
								// The order id is cut from the returned string between the markers
								// "order=" and "&". It must be set before saveOrder, which stores
								// it in the history entry.
								orderId = StringUtils.extractSubstring(
										result, "order=", "&");
								// Save the order before showing the pay page.
								saveOrder();
								// Show pay webpage Dialog.
								showWebDialog(channelId, result);
							} else {
								showOrderError(desc);
							}
						}
					}).execute(FtnnRes.RStringStr("m4399_rec_on_processing"));
		}

		return true;
	}

	private void showWebDialog(int payChannel, String url) {
		FtnnPayWebDialog payWebDialog = FtnnPayWebDialog.newInstance(
				PayCONST.CARD_SET.contains(payChannel), url);
		payWebDialog.setStatusCallback(dialogListener);
		payWebDialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
	}

	StatusCallback dialogListener = new StatusCallback() {

		@Override
		public void onStatus(String url) {
			// Both conditions are required. For online games every captured URL goes to
			// captureOnlineUrl, whatever keyword it carries.
			if (RechargeSettings.getSettings().isConsoleGame()
					&& StringUtils.hasKeyword(url, ERROR_TOGAME_RETURN_NULL)) {
				captureConsoleUrl(url);
			} else {
				captureOnlineUrl(url);
			}
		}

		@Override
		public void onError(int resultCode, String desc) {
			// Errors from the dialog keep the dialog's own code and text and go through
			// notifyFinished, so no console history is saved or submitted.
			PayResult result = new PayResult(channelId, resultCode, desc,
					orderId, "", 1);
			notifyFinished(result, DisplayMode.SHOW);
		}
	};

	private void captureConsoleUrl(String url) {
		FtnnLog.v(LOGTAG,
				"WebPayImpl, onConsoleCaptureAcDisplayUrl: " + url);
		AsyncHttpClient client = new AsyncHttpClient();
		// The sign is built by the native encoder from orderId, a "|" separator and the uid of
		// Order.getInstance().
		String signOrder = SignUtils.nativeEncode(new String[] {
				orderId, "|",
				Order.getInstance().getUid() });

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer
		.append("https://m.pay.example/pay/sdk_pay_notify.php?ac=offcall")
		.append("&sign=").append(URLEncode(signOrder));

		// A JSON success goes to parseSignResult. Both failure overloads, with a JSON error body
		// or a raw string, end in onRequestFailed.
		client.get(stringBuffer.toString(),
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						FtnnLog.v(
								LOGTAG,
								"onConsoleCaptureAcDisplayUrl, onSuccess: "
										+ "[ statusCode=" + statusCode
										+ ", response=" + response + "]");
						parseSignResult(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						FtnnLog.v(LOGTAG,
								"onConsoleCaptureAcDisplayUrl, onFailure: "
										+ "[ statusCode=" + statusCode
										+ ", errorResponse=" + errorResponse
										+ "]");
						onRequestFailed();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						FtnnLog.v(LOGTAG,
								"onConsoleCaptureAcDisplayUrl, onFailure: "
										+ "[ statusCode=" + statusCode
										+ ", responseString=" + responseString
										+ "]");
						onRequestFailed();
					}
				});
	}

	private void captureOnlineUrl(final String url) {
		FtnnLog.v(LOGTAG,
				"WebPayImpl, onOnlineCaptureAcDisplayUrl: " + url);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				progressBar.showDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressBar.hideDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				FtnnLog.v(LOGTAG,
						"onOnlineCaptureAcDisplayUrl, onSuccess: "
								+ "[ statusCode=" + statusCode + ", response="
								+ response + "]");
				onUrlResult(url, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				FtnnLog.v(LOGTAG,
						"onOnlineCaptureAcDisplayUrl, onFailure: "
								+ "[ statusCode=" + statusCode
								+ ", errorResponse=" + errorResponse + "]");
				onRequestFailed();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				FtnnLog.v(LOGTAG,
						"onOnlineCaptureAcDisplayUrl, onFailure: "
								+ "[ statusCode=" + statusCode
								+ ", responseString=" + responseString + "]");
				onRequestFailed();
			}
		});
	}

	private void parseSignResult(JSONObject response) {
		int resultCode;
		if (response == null) {
			// Maps the reply to a code. A null reply gives 7001. A missing stat, or any stat other
			// than "success", gives 5004. A missing sign gives 5005. Otherwise the decoded sign is
			// split on "|": exactly three parts with a third part of "1" gives 5003, any other
			// third part gives 5004, and any other part count gives 5005. For example, a decoded
			// "a|b|1" yields 5003.
			resultCode = 7001;
		} else if (response.isNull("stat")
				|| !"success".equals(response.optString("stat"))) {
			resultCode = 5004;
		} else if (response.isNull("sign")) {
			resultCode = 5005;
		} else {
			String[] result = SignUtils.nativeDecode(
					response.optString("sign")).split("\\|");
			if (result != null && result.length == 3) {
				FtnnLog.v(LOGTAG, result);
				if ("1".equals(result[2]))
					resultCode = 5003;
				else {
					resultCode = 5004;
				}
			} else {
				resultCode = 5005;
			}
		}

		PayResult payResult = new PayResult(channelId, resultCode,
				errorMessage(resultCode), orderId, null, 1);

		// With 5003 the history entry is marked valid and submitted. Card-set channels other than
		// 222 only save history on failure. Every other failure is submitted, and since its code
		// is neither 9000 nor 5003, it gets state 2.
		if (resultCode == 5003) {
			finishConsolePay(payResult, DisplayMode.SHOW, false, true);
		} else if (PayCONST.CARD_SET.contains(channelId)
				&& (channelId != 222)) {
			finishConsolePay(payResult, DisplayMode.SHOW, true, false);
		} else {
			finishConsolePay(payResult, DisplayMode.SHOW, false, true);
		}
	}

	/**
	 * Handle the JSON result fetched from a captured url.
	 * 
	 * @param url
	 *            The captured url.
	 * @param response
	 *            The JSON returned by the url.
	 */
	protected abstract void onUrlResult(String url, JSONObject response);

	private void onRequestFailed() {
		// Ends through notifyFinished rather than finishConsolePay, so a failed request never
		// touches console order history.
		PayResult payResult = new PayResult(channelId,
				3003, PayResult.getResultMessage(activity,
						3003), orderId, null,
				1);
		notifyFinished(payResult, DisplayMode.SHOW);
	}

	private String URLEncode(String msg) {
		// If UTF-8 encoding throws, the unencoded input is returned unchanged after the warning is
		// logged.
		String result = msg;
		try {
			result = URLEncoder.encode(msg, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			FtnnLog.w(LOGTAG, e.getMessage());
		}

		return result;
	}

	private static final String LOGTAG = "WebPayImpl";
	private static final String ERROR_TOGAME_RETURN_NULL = "error_togame_return_null";
}
