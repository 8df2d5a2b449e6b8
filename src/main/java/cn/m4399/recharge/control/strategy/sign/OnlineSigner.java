package cn.m4399.recharge.control.strategy.sign;

import cn.m4399.recharge.model.order.Order;

/**
 * Signs the orders of online games, with the user's token.
 * 
 */
public class OnlineSigner extends Signer {

	@Override
	public String sign(String rawOrder, Order order) {
		// The same fields as console orders, plus "|token" at the end.
		return md5(fields(rawOrder, order) + "|" + order.getToken());
	}
}
