/*
 * Callbacks for re-checking pending orders: one start signal, a report for each updated order, and
 * a final count.
 */
package cn.m4399.recharge.provider.order;

import cn.m4399.recharge.model.order.HistoryOrder;

public interface OrderListener {

    public void onStart();

    public void onOrderUpdated(HistoryOrder order);

    public void onProcessingDone(int size);

    /**
     * No-op listener, used as a default target before any real listener is set.
     */
    public static class EmptyOrderListener implements OrderListener {

        @Override
        public void onProcessingDone(int size) {
        }

        @Override
        public void onOrderUpdated(HistoryOrder order) {
        }

        @Override
        public void onStart() {
        }
    }
}
