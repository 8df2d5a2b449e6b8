/*
 * Checks that a channel flagged as under maintenance stops at its notice dialog without making a
 * backend order, and that the channel 0 handler accepts or refuses typed amounts, with a toast.
 * The flag is set on the config object returned for channel 77 and reset afterwards.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import cn.m4399.recharge.control.pay.PayHandler;
import cn.m4399.recharge.control.pay.dispatch.PayChannelFactory;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.provider.ChannelProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A channel under maintenance, and the typed amount against the channel's rule. */
public class ChannelCheckTest extends GameHarness {

    @Test
    public void channelUnderMaintenanceShowsItsNoticeAndGoesNoFurther() {
        PayOrder channel = ChannelProvider.getChannel(77);
        channel.config.maintenance = true;
        try {
            String before = backend.lastOrderId();
            // startPay still returns true here; the unchanged last order id below shows that no
            // request reached the backend.
            assertTrue(PayChannelFactory.create(activity, 77).startPay(createOrder("u10", "10"), callback));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(channel.config.notice,
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals(before, backend.lastOrderId());
        } finally {
            // Runs even when an assertion fails, so the flag does not stay set for later tests.
            channel.config.maintenance = false;
        }
    }

    @Test
    public void checkInputFollowsTheChannelsRule() {
        PayHandler handler = PayChannelFactory.create(activity, 0);
        assertTrue(handler.checkInput("100"));
        // Zero and the non-numeric "12a" are both refused; only the zero case's toast text is
        // checked.
        assertFalse(handler.checkInput("0"));
        assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
        assertFalse(handler.checkInput("12a"));
    }
}
