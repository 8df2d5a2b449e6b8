/*
 * Shows one line of text built from a prefix, a balance and a suffix, and can fetch the balance
 * itself. Each setter stores its part and redraws at once, so the parts may be set in any order.
 * startInquiry sends the user name, password and game union through FtnnNtf, puts the returned
 * string on screen only on success, and then calls the listener.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.m4399.recharge.control.request.YoubiBalanceRequest;
import cn.m4399.recharge.provider.FtnnNtf;
import cn.m4399.recharge.thirdparty.http.RequestParams;

/**
 * Shows the youbi balance between a prefix and a suffix.
 * 
 */
public class InquiryBar extends TextView {

	public interface OnInquiryFinihsedListener {
		void onInquiryFinished(boolean success, String balance, String msg);
	}

	/**
	 * All parts start empty so the first refresh shows no "null"; with prefix "A", balance "88"
	 * and suffix "B" the text is "A88B".
	 */
	private String prefix = "";
	private String balance = "";
	private String suffix = "";

	public InquiryBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInquiryPrefix(String prefix) {
		this.prefix = prefix;
		refresh();
	}

	public void setInquirySuffix(String suffix) {
		this.suffix = suffix;
		refresh();
	}

	public void setYoubiBalance(String balance) {
		this.balance = balance;
		refresh();
	}

	private void refresh() {
		setText(prefix + balance + suffix);
	}

	/**
	 * Ask the backend for the user's balance, and show it.
	 */
	public void startInquiry(String uname, String pwd, String gameUnion, final OnInquiryFinihsedListener listener) {
		RequestParams params = new RequestParams();
		params.put("uname", uname);
		params.put("pwd", pwd);
		params.put("game_union", gameUnion);

		new FtnnNtf<String>(getContext(), new YoubiBalanceRequest(params), new FtnnNtf.OnResultListener<String>() {

			@Override
			public void onResult(boolean success, int statusCode, String msg, String result) {
				if (success) {
					setYoubiBalance(result);
				}
				// The listener is called on failure too, while the balance on screen stays as it
				// was.
				listener.onInquiryFinished(success, result, msg);
			}
		}).execute(FtnnNtf.SILENCE, null);
	}
}
