/*
 * A ProgressDialog whose factory sets the message, with show and hide calls that check isShowing
 * first, so a second call in a row does nothing.
 */
package cn.m4399.recharge.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a message.
 * 
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	public static MyProgressDialog create(Context context, String message) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}

	public void showDialog() {
		if (!isShowing()) {
			show();
		}
	}

	public void hideDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
