package cn.m4399.recharge.control.strategy.impl;

import cn.m4399.recharge.control.strategy.pay.PayStrategy;

/**
 * The checks of the instant pay channels (youbi, alipay), those of {@link PayStrategy}.
 * 
 */
public class InstantPayStrategy extends PayStrategy {
}
