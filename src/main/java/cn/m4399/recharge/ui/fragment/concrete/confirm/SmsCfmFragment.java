/*
 * Inflates the confirm layout and sets its money text by formatting a string resource with the
 * "money" argument. A subclass changes that text only by overriding moneyFormat, as WyCfmFragment
 * does.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Confirms the "money" argument before a sms payment.
 * 
 */
public class SmsCfmFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must hold "money" before the view is created.
		View view = inflater.inflate(FtnnRes.RLayout("m4399_rec_fragment_confirm"), container, false);
		((TextView) view.findViewById(FtnnRes.RId("confirm_money"))).setText(String.format(
				FtnnRes.RStringStr(moneyFormat()), getArguments().getString("money")));
		return view;
	}

	/** The name of the text that shows the money. */
	protected String moneyFormat() {
		return "m4399_rec_sms_confirm_money";
	}
}
