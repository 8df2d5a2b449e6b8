package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.model.PayOrder;

/**
 * Check {@link PayOrder} before recharge.
 */
public interface PayCheckCallback {

    /**
     * Check {@link PayOrder} before recharge.
     *
     * @return true if success.
     */
    boolean check(PayOrder order, String msg);
}
