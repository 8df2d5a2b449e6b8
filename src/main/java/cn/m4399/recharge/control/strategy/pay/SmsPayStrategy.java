package cn.m4399.recharge.control.strategy.pay;

/**
 * The checks of the Sms pay channels, those of {@link PayStrategy}.
 * 
 */
public class SmsPayStrategy extends PayStrategy {
}
