/*
 * Inflates the result layout and fills it from the PayResult parceled under "pay_result" in the
 * arguments. The message is shown as it is, and the order id goes through the
 * m4399_rec_result_order_id format resource. The arguments must carry that key by the time the
 * view is created.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Shows the "pay_result" argument: its message and order id.
 * 
 */
public class PayResultFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(FtnnRes.RLayout("m4399_rec_fragment_pay_result"), container, false);
		PayResult result = getArguments().getParcelable("pay_result");
		((TextView) view.findViewById(FtnnRes.RId("result_msg"))).setText(result.getMsg());
		((TextView) view.findViewById(FtnnRes.RId("result_order"))).setText(String.format(
				FtnnRes.RStringStr("m4399_rec_result_order_id"), result.getOrderId()));
		return view;
	}
}
