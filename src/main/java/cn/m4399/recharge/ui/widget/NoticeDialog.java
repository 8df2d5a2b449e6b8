package cn.m4399.recharge.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * A notice with a title, a message and one button that closes it.
 * 
 */
public class NoticeDialog extends AlertDialog {

	public NoticeDialog(Context context) {
		super(context);
		// With a null listener the button only closes the dialog. The label is looked up by name,
		// so that string must exist.
		setButton(BUTTON_POSITIVE, FtnnRes.RStringStr("m4399_rec_confirm"), (DialogInterface.OnClickListener) null);
	}
}
