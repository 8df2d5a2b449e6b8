/*
 * Covers three SDK pay paths with stubbed libraries. On channel 77, PayTask's result status
 * decides the pay. Direct SMS on channel 79 sends "PAY#" plus the order id and then waits on a
 * timer fragment for the backend. Carrier billing on channel 84 follows SMSPaycode's billing code.
 * The stubs keep their values between tests, so the @After method puts both back to the values the
 * tests treat as failures.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import cn.m4399.recharge.control.pay.dispatch.PayChannelFactory;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.ui.fragment.concrete.other.SmsTimerFragment;

import com.alipay.sdk.app.PayTask;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import sms.purchasesdk.cartoon.SMSPaycode;

/** Alipay, direct SMS and carrier SMS billing. */
public class SdkPayTest extends GameHarness {

    @After
    public void unpaidAgain() {
        PayTask.setResultStatus(4000);
        SMSPaycode.setBillingCode(1201);
    }

    /**
     * Runs one PayTask pay with the given status and returns the listener's new result, or null
     * when none came.
     */
    private Object[] alipay(int status) throws InterruptedException {
        PayTask.setResultStatus(status);
        int count = results.size();
        String before = backend.lastOrderId();
        PayChannelFactory.create(activity, 77).startPay(createOrder("a1", "10"), callback);
        // Waits until PayTask has order info naming the order the backend just created, so a value
        // left from an earlier pay cannot end the wait.
        waitFor(() -> PayTask.getLastOrderInfo() != null && !backend.lastOrderId().equals(before)
                && PayTask.getLastOrderInfo().contains(backend.lastOrderId()));
        // && binds tighter than ||: the wait ends on a new result, or, for status 6001 only, once
        // the order has left the history, which is the case that reports no result.
        waitFor(() -> results.size() > count || status == 6001 && historyState(backend.lastOrderId()) == null);
        return results.size() > count ? results.get(count) : null;
    }

    @Test
    public void alipayResultDecidesThePay() throws Exception {
        Object[] paid = alipay(9000);
        // The order info is out_trade_no, total_fee and sign, each quoted and joined by &, with
        // sign_type last; the trade number is digits and the sign is 32 hex characters.
        assertTrue(PayTask.getLastOrderInfo().matches("out_trade_no=\"\\d+\"&total_fee=\"10\"&sign=\"[0-9a-f]{32}\"&sign_type=\"RSA\""));
        assertEquals(true, paid[0]);
        assertEquals(9000, paid[1]);

        assertEquals(null, alipay(6001));

        Object[] failed = alipay(4000);
        assertEquals(false, failed[0]);
        assertEquals("系统异常", failed[2]);
    }

    /** Starts a direct SMS pay and waits until its order's text has been sent. */
    private ShadowSmsManager.TextSmsParams sendSms(int channel, String uid) throws InterruptedException {
        String before = backend.lastOrderId();
        PayChannelFactory.create(activity, channel).startPay(createOrder(uid, "10"), callback);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Compares the text with the newest backend order id, so the message sent for this pay,
        // not an earlier one, is returned.
        waitFor(() -> sms.getLastSentTextMessageParams() != null && !backend.lastOrderId().equals(before)
                && sms.getLastSentTextMessageParams().getText().equals("PAY#" + backend.lastOrderId()));
        return sms.getLastSentTextMessageParams();
    }

    @Test
    public void directSmsIsSentThenTheTimerWaitsForTheBackend() throws Exception {
        ShadowSmsManager.TextSmsParams sent = sendSms(79, "s1");
        String id = backend.lastOrderId();
        assertEquals("10658000", sent.getDestinationAddress());

        // The system's answer to the sent intent: an ordered broadcast with its result code.
        activity.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
        waitFor(() -> !shown.isEmpty() && shown.get(0).getView() != null);
        assertTrue(shown.get(0) instanceof SmsTimerFragment);
        assertTrue(results.isEmpty());

        backend.markPaid(id);
        // Advances the main looper's clock by five seconds, so the timer fragment's delayed work
        // runs after the order was marked paid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> results.size() == 1);
        assertEquals(9000, results.get(0)[1]);
        assertEquals(id, ((RechargeOrder) results.get(0)[3]).getPayOrder());
    }

    @Test
    public void failedSmsSendShowsAToast() throws Exception {
        sendSms(PayCONST.SMS_EXTENTION, "s2");
        activity.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null,
                SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
        waitFor(() -> "短信发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown.isEmpty());
    }

    @Test
    public void carrierBillingCodeDecidesThePay() throws Exception {
        PayChannelFactory.create(activity, 84).startPay(createOrder("c84", "10"), callback);
        waitFor(() -> results.size() == 1);
        assertEquals(false, results.get(0)[0]);
        assertEquals(1201, results.get(0)[1]);
        assertEquals("Billing failed (1201)", results.get(0)[2]);

        // shown still holds fragments from earlier in the test, so it is cleared and the wait
        // below reacts only to the second pay.
        shown.clear();
        SMSPaycode.setBillingCode(1001);
        PayChannelFactory.create(activity, 84).startPay(createOrder("c84", "10"), callback);
        waitFor(() -> !shown.isEmpty());
        assertTrue(shown.get(0) instanceof SmsTimerFragment);
        assertFalse(results.size() > 1);
    }
}
