/*
 * Checks that the console pre-pay goes back over orders left processing in the local history. It
 * marks the ones the backend reports paid as successful and posts one notification, while unpaid
 * ones stay processing. The processing orders come from direct SMS pays on channel 79 whose send
 * report never arrives.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.pay.dispatch.PayChannelFactory;
import cn.m4399.recharge.control.prepay.handler.PrePayFactory;
import cn.m4399.recharge.model.order.HistoryOrder;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.provider.order.OrderManager;

import org.junit.Test;

/** The console pre-pay resumes the processing orders. */
public class ConsoleRecoveryTest extends GameHarness {

    /** A direct SMS pay left unfinished: its order stays processing. */
    private String unfinishedPay(String uid) throws InterruptedException {
        String before = backend.lastOrderId();
        PayChannelFactory.create(activity, 79).startPay(createOrder(uid, "10"), callback);
        // Waits for a new backend order id and for that id to show up in the history, so the
        // caller gets the order this call made.
        waitFor(() -> !backend.lastOrderId().equals(before)
                && historyState(backend.lastOrderId()) != null);
        return backend.lastOrderId();
    }

    @Test
    public void confirmedOrderIsMarkedPaidAndNotified() throws Exception {
        applySettings(true);
        ComponentName launcher = new ComponentName(activity, FragmentActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers FragmentActivity under MAIN and LAUNCHER for this package, so a lookup of the
        // package's launcher activity can resolve during the pre-pay.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // Clears processing orders left by earlier tests, so only the two made here are in play.
        for (HistoryOrder old : OrderManager.getInstance().queryOrdersByState(PayState.PROCESSING)) {
            OrderManager.getInstance().removeOrder(old.getPayOrder());
        }
        String paid = unfinishedPay("r1");
        String unpaid = unfinishedPay("r2");
        backend.markPaid(paid);

        PrePayFactory.create().prePay(activity);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one of the two orders was marked paid, so exactly one notification is expected.
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        assertEquals(PayState.SUCCESS, historyState(paid));
        assertEquals(PayState.PROCESSING, historyState(unpaid));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("充值成功", shadowOf(notification).getContentTitle().toString());
    }
}
