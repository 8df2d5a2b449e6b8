/*
 * Tests paying in youbi from start to finish. The pre-pay asks the backend for the user's balance
 * and caches it in YoubiPayment. Paying through channel 0 checks the cached balance locally, then
 * sends an exchange order that the backend accepts or refuses. The tests check the toast, the
 * listener's results array (success, code, message, order), the result fragment and the stored
 * preferences.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import cn.m4399.recharge.control.pay.dispatch.PayChannelFactory;
import cn.m4399.recharge.control.payment.YoubiPayment;
import cn.m4399.recharge.control.prepay.handler.PrePayFactory;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Youbi pay, from the pre-pay's cached balance to the game's listener. */
public class YoubiPayTest extends GameHarness {

    private void prePay() throws InterruptedException {
        PrePayFactory.create().prePay(activity);
        // prePay answers asynchronously, so this waits until the cache no longer holds
        // "UninquiryYoubi". Only then does it read the balance.
        waitFor(() -> !"UninquiryYoubi".equals(YoubiPayment.getYoubiBalance()));
    }

    @Test
    public void payAboveTheCachedBalanceShowsATipAndSendsNothing() throws Exception {
        Order order = createOrder("y1", "30");
        prePay();
        assertEquals("0", YoubiPayment.getYoubiBalance());
        // The backend updates lastOrderId for each order that passes its sign check. If the id is
        // unchanged at the end, no order was placed.
        String before = backend.lastOrderId();
        PayChannelFactory.create(activity, 0).startPay(order, callback);
        assertEquals("游币余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(before, backend.lastOrderId());
    }

    @Test
    public void payWithinTheBalanceExchangesAndReachesTheGame() throws Exception {
        Order order = createOrder("y2", "30");
        backend.giveYoubi("y2", 50);
        prePay();
        // The backend formats a whole amount without decimals, so 50.0 comes back as "50".
        assertEquals("50", YoubiPayment.getYoubiBalance());
        // The exchange takes 30 from 50 on the backend, leaving 20, and marks the order state "1".
        PayChannelFactory.create(activity, 0).startPay(order, callback);
        waitFor(() -> results.size() == 1);

        assertEquals(true, results.get(0)[0]);
        assertEquals(9000, results.get(0)[1]);
        assertEquals("充值成功", results.get(0)[2]);
        RechargeOrder paid = (RechargeOrder) results.get(0)[3];
        assertEquals(backend.lastOrderId(), paid.getPayOrder());
        assertEquals("1", backend.order(paid.getPayOrder()).get("state"));
        // The wait also requires the fragment's view to exist, because findViewById below needs
        // it.
        waitFor(() -> shown.size() == 1 && shown.get(0).getView() != null);
        assertTrue(shown.get(0) instanceof PayResultFragment);
        TextView msg = (TextView) shown.get(0).getView().findViewById(FtnnRes.RId("result_msg"));
        assertEquals("充值成功", msg.getText().toString());
        SharedPreferences data = activity.getSharedPreferences("m4399_rec_data", Context.MODE_PRIVATE);
        // The value 0 rather than the -1 default shows that the success path wrote this key.
        assertEquals(0, data.getInt("success_id", -1));

        // The backend now holds 20: it refuses the next 30 whatever the cache says.
        YoubiPayment.setYoubiBalance("1000");
        // With the cache forced to 1000 the local check passes, so the refusal below can only come
        // from the backend.
        PayChannelFactory.create(activity, 0).startPay(order, callback);
        waitFor(() -> results.size() == 2);
        assertEquals(false, results.get(1)[0]);
        // The SDK reports the refusal as code 7002 and passes the backend's msg through unchanged.
        assertEquals(7002, results.get(1)[1]);
        assertEquals("youbi not sufficient", results.get(1)[2]);
    }

    @Test
    public void orderTheBackendRefusesShowsTheOrderError() throws Exception {
        HashMap<String, String> raw = rawOrder("y3", "10");
        raw.remove("mark");
        // Without a mark the SDK signs "null" but sends no mark: the backend's check fails.
        Order order = Order.getInstance().createFromParams(raw);
        // The cached balance covers the 10, so the order reaches the backend and is refused there
        // by the sign check, not locally.
        YoubiPayment.setYoubiBalance("100");
        PayChannelFactory.create(activity, 0).startPay(order, callback);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("下单失败（sdk_sign error）", ShadowToast.getTextOfLatestToast());
        // A failed order placement only shows a toast; the game's listener is never called.
        assertTrue(results.isEmpty());
    }
}
