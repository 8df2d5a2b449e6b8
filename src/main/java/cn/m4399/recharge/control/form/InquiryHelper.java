/*
 * Shows the user's youbi balance in an InquiryBar. bindInquiryBar must run first to find the bar.
 * startInquiry then either shows the balance cached in YoubiPayment or starts a remote inquiry and
 * writes a successful result back into that cache.
 */
package cn.m4399.recharge.control.form;

import android.view.View;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payment.YoubiPayment;
import cn.m4399.recharge.ui.widget.InquiryBar;
import cn.m4399.recharge.utils.common.FtnnRes;

public class InquiryHelper {

	private InquiryBar inquiryBar;

	public void bindInquiryBar(View rootView) {
		// If the layout has no inquiry_bar view, the field stays null and startInquiry does
		// nothing.
		inquiryBar = (InquiryBar) rootView.findViewById(FtnnRes.RId("inquiry_bar"));
		if (inquiryBar != null) {
			inquiryBar.setInquiryPrefix(FtnnRes.RStringStr("m4399_rec_youbi_inquiring"));
		}
	}

	/**
	 * A remote inquiry runs only while the cached balance is "UninquiryYoubi"; otherwise the cached
	 * value is shown straight away.
	 */
	public void startInquiry(String uname, String pwd) {
		final String youbi = YoubiPayment.getYoubiBalance();
		if ("UninquiryYoubi".equals(youbi) && inquiryBar != null) {
			inquiryBar.startInquiry(uname, pwd, RechargeSettings.getSettings()
					.getGameUnion(), new InquiryBar.OnInquiryFinihsedListener() {

				@Override
				public void onInquiryFinished(boolean success, String balance,
						String msg) {
					// On failure nothing is written back, and the prefix stays at the inquiring
					// text.
					if (success) {
						resetInquiryText();
						YoubiPayment.setYoubiBalance(balance);
					}
				}
			});
		} else if (inquiryBar != null) {
			resetInquiryText();
			inquiryBar.setYoubiBalance(youbi);
		}
	}

	/**
	 * Swaps the inquiring prefix for the balance prefix and adds the unit suffix; both callers
	 * have already checked inquiryBar for null.
	 */
	private void resetInquiryText() {
		inquiryBar.setInquiryPrefix(FtnnRes.RStringStr("m4399_rec_youbi_prefix"));
		inquiryBar.setInquirySuffix(FtnnRes.RStringStr("m4399_rec_unit_youbi"));
	}
}
