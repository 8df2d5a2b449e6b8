package cn.m4399.recharge.control.strategy.sign;

import cn.m4399.recharge.model.order.Order;

/**
 * Signs the orders of console games, which have no token.
 * 
 */
public class ConsoleSigner extends Signer {

	@Override
	public String sign(String rawOrder, Order order) {
		// The signed text is "rawOrder|uid|money|mark", with no token after it.
		return md5(fields(rawOrder, order));
	}
}
