/*
 * Exercises the SQLite order history in two ways: through OrderManager for adding, querying by
 * state, updating state and removing, and through OrderDatabase directly for the expiry of old
 * orders. Each order carries its time as a millisecond string, which expiry compares with the
 * 24-hour lifetime set by GameHarness.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.m4399.recharge.model.order.HistoryOrder;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.provider.order.OrderDatabase;
import cn.m4399.recharge.provider.order.OrderManager;

import java.util.Arrays;

import org.junit.Test;

/** The local order history in SQLite. */
public class OrderHistoryTest extends GameHarness {

    /**
     * Builds a history entry with fixed user and game fields; only the pay order id, the time and
     * the state vary between calls.
     */
    private static HistoryOrder order(String porder, String ptime, PayState state) {
        return new HistoryOrder("u11", "", "Test Game", "1001", "", "72", "m", "10", "gems", ptime, porder,
                state.getId());
    }

    private static boolean has(HistoryOrder[] orders, String porder) {
        return Arrays.stream(orders).anyMatch(o -> o.getPayOrder().equals(porder));
    }

    @Test
    public void addListUpdateAndRemoveOrders() {
        OrderManager manager = OrderManager.getInstance();
        String now = String.valueOf(System.currentTimeMillis());
        manager.addOrder(order("H1", now, PayState.PROCESSING));
        manager.addOrder(order("H2", now, PayState.SUCCESS));
        assertTrue(has(manager.queryAllOrders(), "H1") && has(manager.queryAllOrders(), "H2"));
        assertTrue(has(manager.queryOrdersByState(PayState.PROCESSING), "H1"));
        assertFalse(has(manager.queryOrdersByState(PayState.PROCESSING), "H2"));

        // updateState is keyed by the pay order id and takes the state's numeric id, not the enum.
        manager.updateState("H1", PayState.SUCCESS.getId());
        assertFalse(has(manager.queryOrdersByState(PayState.PROCESSING), "H1"));
        assertTrue(has(manager.queryOrdersByState(PayState.SUCCESS), "H1"));

        manager.removeOrder("H1");
        assertFalse(has(manager.queryAllOrders(), "H1"));
        assertTrue(has(manager.queryAllOrders(), "H2"));
    }

    @Test
    public void ordersOlderThanTheLifetimeGoAtStart() {
        OrderDatabase db = new OrderDatabase("expiry.db");
        long hour = 60 * 60 * 1000;
        // 25 hours is past the 24-hour lifetime and 23 hours is not, so only OLD should go.
        db.insertOrder(order("OLD", String.valueOf(System.currentTimeMillis() - 25 * hour), PayState.PROCESSING));
        db.insertOrder(order("NEW", String.valueOf(System.currentTimeMillis() - 23 * hour), PayState.PROCESSING));
        assertEquals(2, db.queryAllOrders().length);

        // A second instance over the same file drops OLD when it is opened, while the first
        // instance still saw both rows.
        HistoryOrder[] kept = new OrderDatabase("expiry.db").queryAllOrders();
        assertEquals(1, kept.length);
        assertEquals("NEW", kept[0].getPayOrder());
    }
}
