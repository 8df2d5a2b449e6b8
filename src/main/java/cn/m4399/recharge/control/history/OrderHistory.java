package cn.m4399.recharge.control.history;

import cn.m4399.recharge.model.order.HistoryOrder;
import cn.m4399.recharge.provider.order.OrderManager;

/**
 * The local history of the orders.
 */
public class OrderHistory {

	/**
	 * Add the order to the history.
	 */
	public static void save(HistoryOrder order) {
		OrderManager.getInstance().addOrder(order);
	}

	/**
	 * Store the order's new state in the history.
	 */
	public static void submit(HistoryOrder order) {
		// Only the state's id is written, keyed by the pay order id.
		OrderManager.getInstance().updateState(order.getPayOrder(), order.getState().getId());
	}
}
