/*
 * Counts down from 60 once per second on the main thread, polling the backend on a worker thread
 * every fifth second to see whether the "porder" order is paid. A paid answer reports 9000 and
 * reaching zero reports 9001. Only the first of these goes to the PayResultCallback, with the
 * "channel" argument as its id, so the callback must be set before either can happen.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayResultCallback;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.network.HttpStack;

import org.json.JSONObject;

/**
 * Counts down while it asks the backend whether the "porder" argument is paid: 9000 once it is,
 * 9001 (pending) when the time runs out.
 * 
 */
public class SmsTimerFragment extends BaseFragment {

	private static final int TIMEOUT_SECONDS = 60;
	private static final int QUERY_INTERVAL_SECONDS = 5;

	private PayResultCallback resultCallback;
	private final Handler handler = new Handler();
	private TextView timerText;
	private String porder;
	private int remaining;
	/**
	 * Stops a poll success and the timeout from both reporting.
	 */
	private boolean finished;

	public void setResultCallback(PayResultCallback callback) {
		this.resultCallback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(FtnnRes.RLayout("m4399_rec_fragment_sms_timer"), container, false);
		timerText = (TextView) view.findViewById(FtnnRes.RId("timer_text"));
		porder = getArguments().getString("porder");
		remaining = TIMEOUT_SECONDS;
		// The first tick runs on the looper's next turn and shows 60.
		handler.post(tick);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Removes pending ticks so none runs after the view is gone.
		handler.removeCallbacks(tick);
		super.onDestroyView();
	}

	private final Runnable tick = new Runnable() {

		@Override
		public void run() {
			timerText.setText(String.format(FtnnRes.RStringStr("m4399_rec_sms_timer_text"), remaining));
			if (remaining <= 0) {
				finish(9001);
				return;
			}
			// Queries run at remaining 60, 55, and so on down to 5, twelve in all; at 0 the
			// timeout branch returns first.
			if (remaining % QUERY_INTERVAL_SECONDS == 0) {
				queryState();
			}
			remaining--;
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * The order-state query of the backend (ac=offcall), on a worker thread.
	 */
	private void queryState() {
		// The sign is Base64 of porder, "|" and the uid, then URL-encoded.
		final String url = "https://m.payment.example/pay/sdk_pay_notify.php?ac=offcall&sign="
				+ StringUtils.URLEncode(SignUtils.nativeEncode(new String[] { porder, "|",
						Order.getInstance().getUid() }));
		new Thread() {
			@Override
			public void run() {
				JSONObject json = HttpStack.newHttpStack().performRequest(url);
				// The order counts as paid only with stat "success", a non-null sign, and a
				// decoded sign ending in "|1".
				if (json != null && "success".equals(json.optString("stat")) && !json.isNull("sign")
						&& SignUtils.nativeDecode(json.optString("sign")).endsWith("|1")) {
					// Moves the result back to the handler's thread, the main one, where finished
					// and the tick are handled.
					handler.post(new Runnable() {
						@Override
						public void run() {
							finish(9000);
						}
					});
				}
			}
		}.start();
	}

	private void finish(int code) {
		if (finished) {
			return;
		}
		finished = true;
		// Cancels the remaining countdown when a poll reports first.
		handler.removeCallbacks(tick);
		resultCallback.onResult(new PayResult(getArguments().getInt("channel"), code,
				PayResult.getResultMessage(getActivity(), code), porder, null, 1));
	}
}
