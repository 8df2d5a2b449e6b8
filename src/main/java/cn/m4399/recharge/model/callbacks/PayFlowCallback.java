package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

/**
 * Handed in by the caller of a payment: shows the fragments of the pay flow.
 */
public interface PayFlowCallback {

    /**
     * Show a fragment of the pay flow.
     *
     * @param fragment  The fragment to show.
     * @param channelId The pay channel.
     */
    void showFragment(BaseFragment fragment, int channelId);
}
