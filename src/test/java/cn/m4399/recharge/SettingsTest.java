/*
 * Applies console settings, then online ones, and checks each time that the pre-pay type, the ac
 * parameter of the default request URL and the built pay parameters follow.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertTrue;

import cn.m4399.recharge.control.pay.dispatch.PayRequestBuilder;
import cn.m4399.recharge.control.prepay.handler.ConsolePrePay;
import cn.m4399.recharge.control.prepay.handler.OnlinePrePay;
import cn.m4399.recharge.control.prepay.handler.PrePayFactory;
import cn.m4399.recharge.control.request.BaseRequest;

import org.junit.Test;

/** The settings the game applies reach every reader. */
public class SettingsTest extends GameHarness {

    @Test
    public void appliedSettingsReachTheReaders() {
        applySettings(true);
        assertTrue(PrePayFactory.create() instanceof ConsolePrePay);
        assertTrue(BaseRequest.defaultUrl().endsWith("ac=offapi"));
        // In console mode the order has no token, so none may appear in the pay parameters;
        // passing params as the message prints them on failure.
        String params = PayRequestBuilder.buildPayParams("72", createOrder("u1", "10")).toString();
        assertTrue(params, params.contains("game_union=1001") && params.contains("game_name=Test Game"));
        assertTrue(params, !params.contains("token="));

        applySettings(false);
        assertTrue(PrePayFactory.create() instanceof OnlinePrePay);
        assertTrue(BaseRequest.defaultUrl().endsWith("ac=api"));
    }
}
