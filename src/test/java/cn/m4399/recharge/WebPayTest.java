/*
 * Runs the pay-page channels in a Robolectric activity: card channels 72 and 73, SMS-web 76 and
 * net bank 710. Each pay opens a dialog fragment tagged PayWebDialog whose first child is a
 * WebView loaded with the page for the new backend order. The test plays the page by handing a
 * result URL to its WebViewClient, then reads the code and message the game's listener got. Card
 * form errors must be caught before any order or dialog exists.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import backend.PayBackend;
import cn.m4399.recharge.control.form.CardFormReader;
import cn.m4399.recharge.control.pay.dispatch.PayChannelFactory;
import cn.m4399.recharge.model.order.NetBankOrder;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Card, SMS-web and net bank pay through the pay page. */
public class WebPayTest extends GameHarness {
    private static final String S16 = "1234567890123456";

    /**
     * Fills the card form's serial and password fields and returns what CardFormReader gives back
     * for the order.
     */
    private Order cardOrder(Order order, String serial, String passwd) {
        View form = activity.getLayoutInflater().inflate(FtnnRes.RLayout("m4399_rec_form_card"), null);
        ((EditText) form.findViewById(FtnnRes.RId("serial"))).setText(serial);
        ((EditText) form.findViewById(FtnnRes.RId("passwd"))).setText(passwd);
        return new CardFormReader().readForm(order, form);
    }

    private DialogFragment dialog() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog");
    }

    /** Starts the pay and gives the pay page that the dialog shows. */
    private WebView payPage(int channel, Order order) throws InterruptedException {
        PayChannelFactory.create(activity, channel).startPay(order, callback);
        waitFor(() -> dialog() != null && dialog().getView() != null);
        // The assertion ties the loaded page to the order just created at the backend.
        WebView page = (WebView) ((ViewGroup) dialog().getView()).getChildAt(0);
        assertEquals("https://m.gamepay.example/pay/sdk_pay_notify.php?ac=page&order=" + backend.lastOrderId() + "&",
                shadowOf(page).getLastLoadedUrl());
        return page;
    }

    /** Plays the page: it moves to its result url; gives what the game's listener got. */
    private Object[] pageGoesTo(WebView page, String query) throws InterruptedException {
        int count = results.size();
        // Calling shouldOverrideUrlLoading directly plays the page navigating away; the query
        // added to the order's display URL chooses the outcome.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                PayBackend.displayUrl(backend.lastOrderId()) + query);
        waitFor(() -> results.size() == count + 1);
        return results.get(count);
    }

    @Test
    public void cardFormErrorsShowTheirTipAndPlaceNoOrder() {
        String before = backend.lastOrderId();
        // Each row holds a serial, a password, an amount and the toast expected: an empty serial,
        // a 3-digit serial, a 3-digit password, then a zero amount with valid card data.
        String[][] cases = {{"", S16, "10", "卡号和密码不能为空"},
                {"123", S16, "10", "移动充值卡卡号应为16位，密码应为16位，请检查卡号"},
                {S16, "123", "10", "移动充值卡卡号应为16位，密码应为16位，请检查密码"},
                {S16, S16, "0", "充值金额必须大于0"}};
        for (String[] c : cases) {
            PayChannelFactory.create(activity, 72).startPay(cardOrder(createOrder("w1", c[2]), c[0], c[1]), callback);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // An unchanged last order id shows that none of the four cases reached the backend.
        assertEquals(before, backend.lastOrderId());
        assertNull(ShadowDialog.getLatestDialog()); // no request's progress dialog
    }

    @Test
    public void paidCardIsSavedThenMarkedByItsResultUrl() throws Exception {
        applySettings(true);
        WebView page = payPage(72, cardOrder(createOrder("w2", "10"), S16, "6543210987654321"));
        String id = backend.lastOrderId();
        // The backend stores the serial as kastr and the password as kapwd, and the order is
        // already PROCESSING in the history before any result.
        assertEquals(S16, backend.order(id).get("kastr"));
        assertEquals("6543210987654321", backend.order(id).get("kapwd"));
        assertEquals(PayState.PROCESSING, historyState(id));

        backend.markPaid(id);
        Object[] result = pageGoesTo(page, "");
        assertEquals(true, result[0]);
        assertEquals(9000, result[1]);
        assertEquals(id, ((RechargeOrder) result[3]).getPayOrder());
        assertEquals(PayState.SUCCESS, historyState(id));
    }

    @Test
    public void failedAndDelayedCardsGiveTheirTexts() throws Exception {
        // The same card order is paid twice; the msg value in the result URL alone picks the
        // failed or the delayed code and text.
        Order order = cardOrder(createOrder("w3", "10"), S16, S16);
        Object[] failed = pageGoesTo(payPage(72, order), "&msg=card-01");
        assertEquals(7001, failed[1]);
        assertEquals("充值卡充值失败，请检查卡号、密码和面额", failed[2]);
        Object[] delayed = pageGoesTo(payPage(72, order), "&msg=card-99");
        assertEquals(9001, delayed[1]);
        assertEquals("充值卡正在处理，结果稍后到账", delayed[2]);
    }

    @Test
    public void consoleResultIsCheckedWithTheBackend() throws Exception {
        applySettings(true);
        // Channel 73 takes a 17-digit serial and an 18-digit password, which channel 72's 16-digit
        // rule would refuse.
        Order order = cardOrder(createOrder("w4", "10"), "12345678901234567", "123456789012345678");
        // With this query the result comes from the backend: unpaid gives 5004, and after markPaid
        // the same query gives 5003, the success text and a SUCCESS history entry.
        Object[] unpaid = pageGoesTo(payPage(73, order), "&error_togame_return_null");
        assertEquals(5004, unpaid[1]);

        WebView page = payPage(73, order);
        backend.markPaid(backend.lastOrderId());
        Object[] paid = pageGoesTo(page, "&error_togame_return_null");
        assertEquals(5003, paid[1]);
        assertEquals("充值成功，游戏道具已发放", paid[2]);
        assertEquals(PayState.SUCCESS, historyState(backend.lastOrderId()));
    }

    @Test
    public void smsWebAndNetBankRunTheSameFlow() throws Exception {
        WebView page = payPage(76, createOrder("w5", "10"));
        backend.markPaid(backend.lastOrderId());
        assertEquals(9000, pageGoesTo(page, "")[1]);

        // NetBankOrder wraps a plain order and adds the bank code, which the backend receives as
        // pay_bank.
        NetBankOrder bankOrder = new NetBankOrder(createOrder("w6", "10"));
        bankOrder.setBankCode("B01");
        page = payPage(710, bankOrder);
        assertEquals("B01", backend.order(backend.lastOrderId()).get("pay_bank"));
        assertTrue(pageGoesTo(page, "&msg=bank-01")[1].equals(7001));
    }

    @Test
    public void pageLoadErrorAndUnreachableResultEndThePay() throws Exception {
        WebView page = payPage(76, createOrder("w7", "10"));
        // A page load error ends the pay, with the WebView's error code and description as the
        // result's code and message.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", "");
        waitFor(() -> results.size() == 1);
        assertEquals(-2, results.get(0)[1]);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", results.get(0)[2]);

        page = payPage(76, createOrder("w7", "10"));
        // The same result path on port 9, which the test treats as unreachable, must end the pay
        // with 3003 and the network-failure text.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://m.gamepay.example:9/pay/sdk_pay_notify.php?ac=display&order=" + backend.lastOrderId());
        waitFor(() -> results.size() == 2);
        assertEquals(3003, results.get(1)[1]);
        assertEquals("网络连接失败", results.get(1)[2]);
    }
}
