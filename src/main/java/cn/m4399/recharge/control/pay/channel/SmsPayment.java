/*
 * Pays by sending a text message built from the order response and then waiting for the system's
 * sent broadcast. handleOrder registers a receiver, shows a progress dialog and sends the sms. The
 * receiver forwards the result code to mHandler. On success the handler schedules timeoutTask
 * three seconds later; on failure it hides the dialog and shows a toast. When the task fires it
 * posts message 2 back to the handler, which cancels the timer, hides the dialog and calls
 * showSmsTimer.
 */
package cn.m4399.recharge.control.pay.channel;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.widget.Toast;

import cn.m4399.recharge.control.pay.PayHandler;
import cn.m4399.recharge.control.pay.SmsPayHandler;
import cn.m4399.recharge.ui.widget.ToastHelper;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SmsPayment extends SmsPayHandler {
	public static class SmsPayFactory implements PayHandler.Factory {

		@Override
		public PayHandler create(FragmentActivity act, int payType) {
			return new SmsPayment(act, payType);
		}

	}

	/**
	 * Runs the follow-up step 3 seconds after the sms has been sent; cancelled once the step has run,
	 * which ends its thread.
	 */
	private Timer timer;

	/**
	 * Built when the object is constructed, so it binds to that thread's Looper. Dialog and timer
	 * calls for both messages therefore run there, not on the Timer thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The receiver is removed as soon as one sent result arrives, whatever its code.
				unregisterSentReceiver();
				// RESULT_OK stands for a successful send, as passed on by the receiver below.
				if (msg.arg1 == Activity.RESULT_OK) {
					timer.schedule(timeoutTask, 3 * 1000);
				} else {
					progressDialog.hideDialog();
					ToastHelper.show(activity, RStringStr("m4399_rec_sms_send_error")
							, 2 * 1000);
				}
				break;
			case 2:
				timer.cancel();
				progressDialog.hideDialog();
				showSmsTimer();
				break;
			}
			return false;
		}
	});

	/**
	 * Runs on the Timer's own background thread, so it only posts a message instead of touching
	 * the dialog.
	 */
	private TimerTask timeoutTask = new TimerTask() {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(2);
		}
	};

	private MyProgressDialog progressDialog;
	private PendingIntent sentIntent;
	private BroadcastReceiver sentReceiver;

	public SmsPayment(FragmentActivity activity, int payType) {
		super(activity, payType);
		timer = new Timer();
	}

	@Override
	protected void handleOrder(JSONObject result) {
		registerSentReceiver();

		SmsManager smsManager = SmsManager.getDefault();
		progressDialog = MyProgressDialog.create(activity,
				RStringStr("m4399_rec_on_recharging"));
		progressDialog.showDialog();

		// sendTextMessage需要捕获异常
		try {
			// sentIntent is the PendingIntent built in registerSentReceiver, so the send result
			// comes back through sentReceiver; no delivery intent is requested.
			smsManager.sendTextMessage(result.optString("phone_num"), null,
					result.optString("order_msg"), sentIntent, null);
		} catch (Exception e) {
			// When sending throws, no sent broadcast will follow, so the dialog and receiver are
			// cleaned up here.
			progressDialog.hideDialog();
			unregisterSentReceiver();
			Toast.makeText(activity,
					RStringStr("m4399_rec_result_send_sms_failed"), Toast.LENGTH_SHORT)
					.show();
			FtnnLog.w("SmsPayImpl",
					"An error occured when send sms, maybe system interrupt it: "
							+ e.getMessage());
		}
	}

	private void registerSentReceiver() {
		String action = "SENT_SMS_ACTION";
		Intent sentIntent = new Intent(action);
		this.sentIntent = PendingIntent.getBroadcast(activity, 0, sentIntent, 0);

		// register the Broadcast Receivers
		sentReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context _context, Intent _intent) {
				// The result code is passed on unchanged: RESULT_OK, the code the handler treats as
				// success, leads to 3 seconds checking status.
				mHandler.obtainMessage(1, getResultCode(), 0).sendToTarget();
			}
		};
		IntentFilter sentIntentFilter = new IntentFilter(action);
		activity.registerReceiver(sentReceiver, sentIntentFilter);
	}

	private void unregisterSentReceiver() {
		if (sentReceiver != null) {
			activity.unregisterReceiver(sentReceiver);
		}
	}
}
