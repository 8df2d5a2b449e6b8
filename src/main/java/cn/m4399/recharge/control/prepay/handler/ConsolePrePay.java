/*
 * Before a console game pays, this asks OrderManager to resume the orders that are still
 * processing. Each order update it reports becomes a system notification built from that order.
 * Only onOrderUpdated is overridden, so the other events keep the empty listener's behaviour.
 */
package cn.m4399.recharge.control.prepay.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.m4399.recharge.control.notification.NotificationBuilder;
import cn.m4399.recharge.model.order.HistoryOrder;
import cn.m4399.recharge.provider.order.OrderListener;
import cn.m4399.recharge.provider.order.OrderManager;

/**
 * Resume the processing orders of a console game, and notify the user of each one the backend
 * confirms.
 * 
 */
public class ConsolePrePay implements PrePayHandler {

	@Override
	public void prePay(final Context context) {
		OrderManager.getInstance().resumeProcessing(new OrderListener.EmptyOrderListener() {

			@Override
			public void onOrderUpdated(HistoryOrder order) {
				Notification notification = new NotificationBuilder().build(context, order);
				// A null notification means nothing is shown for this update.
				if (notification != null) {
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// The id comes from the pay order's hashCode, so a later update of the same
					// order replaces its notification instead of adding a second one.
					manager.notify(order.getPayOrder().hashCode(), notification);
				}
			}
		});
	}
}
