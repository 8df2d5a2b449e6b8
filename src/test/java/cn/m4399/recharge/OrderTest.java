/*
 * Checks how orders are built from the game's raw map in both modes. Online orders keep the game's
 * token and mark; console orders get a mark that stays the same for one uid and differs between
 * uids. Signatures are 32 lowercase hex characters and change with the channel id and the token.
 * An order without uid is refused in either mode.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.m4399.recharge.model.order.Order;

import java.util.HashMap;

import org.junit.Test;

/** The game's orders, online and console, and their signatures. */
public class OrderTest extends GameHarness {

    @Test
    public void onlineOrderCarriesTheGamesFieldsAndSignsWithItsToken() {
        Order order = createOrder("u2", "30").copy();
        assertEquals("tk-u2", order.getToken());
        assertEquals("mark-u2", order.getMark());
        assertEquals(30, order.getMoneyAsInt());
        String sign = order.sign("72");
        assertTrue(sign.matches("[0-9a-f]{32}"));
        assertNotEquals(sign, order.sign("73"));
        HashMap<String, String> raw = rawOrder("u2", "30");
        raw.put("token", "other");
        // Only the token differs from the first order, so a changed signature shows that the token
        // goes into what is signed.
        assertNotEquals(sign, Order.getInstance().createFromParams(raw).copy().sign("72"));
    }

    @Test
    public void consoleOrderGetsAMarkFromUidAndDevice() {
        applySettings(true);
        String mark = createOrder("c1", "10").getMark();
        assertTrue(mark.matches("[0-9a-f]{32}"));
        assertEquals(mark, createOrder("c1", "10").getMark());
        assertNotEquals(mark, createOrder("c2", "10").getMark());
        assertTrue(Order.getInstance().copy().sign("72").matches("[0-9a-f]{32}"));
    }

    @Test
    public void orderWithoutUidIsRefused() {
        // Both modes are tried because console orders need no token, yet uid stays mandatory in
        // each.
        for (boolean console : new boolean[] {false, true}) {
            applySettings(console);
            try {
                Order.getInstance().createFromParams(new HashMap<String, String>());
                fail("created without uid");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
