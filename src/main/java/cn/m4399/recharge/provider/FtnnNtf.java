package cn.m4399.recharge.provider;

import android.content.Context;

import cn.m4399.recharge.control.request.BaseRequest;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Posts a {@link BaseRequest} to the backend, which answers
 * {"code":200,"message":...,"result":{...}}, and hands the parsed result on.
 * 
 * @param <T>
 *            The result type of the request.
 */
public class FtnnNtf<T> {

	/** Display mode: no progress dialog. */
	public static final int SILENCE = 1;
	/** Display mode: the progress dialog can be cancelled. */
	public static final int CANCELABLE = 2;

	public interface OnResultListener<T> {
		/**
		 * @param success
		 *            The backend's code is 200.
		 * @param statusCode
		 *            The backend's code, or the http status on a network failure.
		 * @param msg
		 *            The backend's message.
		 * @param result
		 *            The parsed result, null on a network failure.
		 */
		void onResult(boolean success, int statusCode, String msg, T result);
	}

	private Context context;
	private BaseRequest<T> request;
	private OnResultListener<T> listener;

	public FtnnNtf(Context context, BaseRequest<T> request, OnResultListener<T> listener) {
		this.context = context;
		this.request = request;
		this.listener = listener;
	}

	public void execute(String progressMsg) {
		execute(0, progressMsg);
	}

	/**
	 * mode is a bit set. 0 shows a non-cancelable dialog, CANCELABLE (2) a cancelable one, and
	 * SILENCE (1) or 3 shows none.
	 */
	public void execute(int mode, String progressMsg) {
		final MyProgressDialog progress = (mode & SILENCE) == 0 ? MyProgressDialog.create(context, progressMsg)
				: null;
		if (progress != null) {
			progress.setCancelable((mode & CANCELABLE) != 0);
			progress.showDialog();
		}

		new AsyncHttpClient().post(request.getUrl(), request.getParams(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A successful HTTP reply can still fail, since only the backend's code 200
				// counts. A reply without a code reads as 0.
				int code = response.optInt("code");
				// The request sees the outcome before the listener does.
				request.onFinished(code == 200, code);
				// parseResponse gets null when the reply has no result object.
				listener.onResult(code == 200, code, response.optString("message"),
						request.parseResponse(response.optJSONObject("result")));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Both failure shapes take the same path, with a null result.
				onNetworkFailure(statusCode, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onNetworkFailure(statusCode, throwable);
			}

			@Override
			public void onFinish() {
				// onFinish follows success and failure alike, so the dialog always closes.
				if (progress != null) {
					progress.hideDialog();
				}
			}
		});
	}

	private void onNetworkFailure(int statusCode, Throwable throwable) {
		FtnnLog.w("FtnnNtf", "Request failed: " + request.getUrl() + ", " + statusCode + ", " + throwable);
		request.onFinished(false, statusCode);
		listener.onResult(false, statusCode, FtnnRes.RStringStr("m4399_rec_result_network_error"), null);
	}
}
