package cn.m4399.recharge.control.strategy.impl;

import cn.m4399.recharge.control.strategy.pay.WebPayStrategy;

/**
 * The checks of the card channels, those of {@link WebPayStrategy}; the card's own checks are
 * in CardPayment.
 * 
 */
public class CardPayStrategy extends WebPayStrategy {
}
