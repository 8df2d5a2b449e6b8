package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.model.PayResult;

/**
 * The callback when recharge is done.
 */
public interface PayResultCallback {

    /**
     * Recharge result callback.
     *
     * @param result The recharge result.
     */
    void onResult(PayResult result);
}
