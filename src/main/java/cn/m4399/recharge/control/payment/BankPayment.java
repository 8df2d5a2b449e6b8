/*
 * Extends SMS payment with a bank choice: bindSession records the bank code from the NetBankOrder,
 * and buildRequest adds it as pay_bank to the parent's request parameters.
 */
package cn.m4399.recharge.control.payment;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.pay.PayHandler;
import cn.m4399.recharge.model.order.NetBankOrder;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.thirdparty.http.RequestParams;

/**
 * Banking pay, one kind of SMS.
 * 
 */
public class BankPayment extends SmsPayment {

	private String bankCode;

	public BankPayment(FragmentActivity context, int payType) {
		super(context, payType);
	}

	@Override
	protected RequestParams buildRequest(String channelId) {
		RequestParams params = super.buildRequest(channelId);
		params.put("pay_bank", bankCode);

		return params;
	}

	@Override
	protected void bindSession(Order order) {
		super.bindSession(order);
		// The cast requires a NetBankOrder; any other Order type throws ClassCastException. Until
		// this runs, bankCode is null and buildRequest sends that.
		bankCode = ((NetBankOrder) order).getBankCode();
	}
	
	public static class BankPaymentFactory implements PayHandler.Factory {

		@Override
		public PayHandler create(FragmentActivity activity, int channelId) {
			return new BankPayment(activity, channelId);
		}
	}
}
