package cn.m4399.recharge.control.strategy.pay;

/**
 * The checks of the Web pay channels, those of {@link PayStrategy}.
 * 
 */
public class WebPayStrategy extends PayStrategy {
}
