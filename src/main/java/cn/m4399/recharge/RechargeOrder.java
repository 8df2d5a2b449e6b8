/*
 * A result record handed to the game's PayFinishedListener that holds the pay channel type, the
 * pay order id, the money and the subject, all as strings. There are no setters, so the
 * constructor fixes all four values, and toString lists them for logging.
 */
package cn.m4399.recharge;

/**
 * The order of a finished payment, as the game gets it.
 */
public class RechargeOrder {

	private String channelType;
	private String payOrder;
	private String money;
	private String subject;

	public RechargeOrder(String channelType, String payOrder, String money, String subject) {
		this.channelType = channelType;
		this.payOrder = payOrder;
		this.money = money;
		this.subject = subject;
	}

	public String getChannelType() {
		return channelType;
	}

	public String getPayOrder() {
		return payOrder;
	}

	public String getMoney() {
		return money;
	}

	public String getSubject() {
		return subject;
	}

	@Override
	public String toString() {
		return "RechargeOrder [channelType=" + channelType + ", payOrder=" + payOrder + ", money=" + money
				+ ", subject=" + subject + "]";
	}
}
