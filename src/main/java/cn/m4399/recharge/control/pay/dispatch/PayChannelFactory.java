/*
 * Maps each numeric pay type to the factory that builds its PayHandler. The table is filled once
 * in a static block; create looks up the pay type and passes both arguments to the factory it
 * finds. Several keys share a factory class. The two SmsPayment classes are told apart by package:
 * the control.payment one serves 76, and the channel one serves 79, 80 and PayCONST.SMS_EXTENTION.
 */
package cn.m4399.recharge.control.pay.dispatch;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.control.payment.AlipayPayment;
import cn.m4399.recharge.control.payment.BankPayment;
import cn.m4399.recharge.control.payment.CardPayment;
import cn.m4399.recharge.control.payment.SmsPayment;
import cn.m4399.recharge.control.payment.YoubiPayment;
import cn.m4399.recharge.control.pay.PayHandler;
import cn.m4399.recharge.control.pay.channel.CmPayment;
import cn.m4399.recharge.provider.PayCONST;

/**
 * 在通道构造处,选择相应的支付类型。
 * 
 */
public class PayChannelFactory {
	private static SparseArray<PayHandler.Factory> factories;
	static {
		factories = new SparseArray<PayHandler.Factory>();
		factories.put(0, new YoubiPayment.YoubiPaymentFactory());
		factories.put(72, new CardPayment.CardPaymentFactory());
		factories.put(73, new CardPayment.CardPaymentFactory());
		factories.put(74, new CardPayment.CardPaymentFactory());
		factories.put(75, new CardPayment.CardPaymentFactory());
		factories.put(76, new SmsPayment.SmsPaymentFactory());
		factories.put(77, new AlipayPayment.AlipayPaymentFactory());
		factories.put(79, new cn.m4399.recharge.control.pay.channel.SmsPayment.SmsPayFactory());
		factories.put(80, new cn.m4399.recharge.control.pay.channel.SmsPayment.SmsPayFactory());
		factories.put(84, new CmPayment.CmPayFactory());
		factories.put(PayCONST.SMS_EXTENTION, new cn.m4399.recharge.control.pay.channel.SmsPayment.SmsPayFactory());
		factories.put(222, new CardPayment.CardPaymentFactory());
		factories.put(710, new BankPayment.BankPaymentFactory());
	}

	public static PayHandler create(FragmentActivity activity, int payType) {
		// payType must be a registered key; for any other value get returns null and this line
		// throws NullPointerException.
		return factories.get(payType).create(activity, payType);
	}
}
