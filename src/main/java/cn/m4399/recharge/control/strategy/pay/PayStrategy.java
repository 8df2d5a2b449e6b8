package cn.m4399.recharge.control.strategy.pay;

import android.content.Context;

import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.ui.widget.ToastHelper;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * The checks before a payment, shared by the pay channels.
 * 
 */
public class PayStrategy {

	/**
	 * @return true if the input matches the channel's rule, else a tip says why.
	 */
	public boolean checkInput(Context context, String inputRule, String input) {
		// A null input always fails. matches() needs the whole input to fit the rule, not just a
		// part of it.
		if (input != null && input.matches(inputRule)) {
			return true;
		}
		ToastHelper.show(context, FtnnRes.RStringStr("m4399_rec_input_not_match"), 2000);
		return false;
	}

	/**
	 * @return true if the order's money is a positive amount, else a tip says why.
	 */
	public boolean canPay(Context context, Order order, int channelId) {
		// Zero or negative money is refused with a tip.
		if (order.getMoneyAsInt() > 0) {
			return true;
		}
		ToastHelper.show(context, FtnnRes.RStringStr("m4399_rec_money_invalid"), 2000);
		return false;
	}
}
