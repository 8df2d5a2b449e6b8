/*
 * Binds the youbi form's balance bar and checks its placeholder text. An inquiry must then show
 * the backend's balance when none is cached, and show the cached one at once when there is one.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;

import android.view.View;

import cn.m4399.recharge.control.form.InquiryHelper;
import cn.m4399.recharge.control.payment.YoubiPayment;
import cn.m4399.recharge.ui.widget.InquiryBar;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.junit.Test;

/** The youbi form's balance bar. */
public class InquiryBarTest extends GameHarness {

    @Test
    public void inquiryShowsTheBackendsBalanceThenTheCachedOne() throws Exception {
        View form = activity.getLayoutInflater().inflate(FtnnRes.RLayout("m4399_rec_form_youbi"), null);
        InquiryBar bar = (InquiryBar) form.findViewById(FtnnRes.RId("inquiry_bar"));
        InquiryHelper helper = new InquiryHelper();
        helper.bindInquiryBar(form);
        assertEquals("正在查询游币余额…", bar.getText().toString());

        backend.giveYoubi("bar-user", 88);
        // Clearing the cache makes the first inquiry ask the backend, which holds 88 for this
        // user.
        YoubiPayment.resetYoubiBalance();
        helper.startInquiry("bar-user", "pwd");
        waitFor(() -> bar.getText().toString().equals("游币余额：88游币"));
        assertEquals("88", YoubiPayment.getYoubiBalance());

        YoubiPayment.setYoubiBalance("12");
        helper.startInquiry("bar-user", "pwd");
        // No waitFor here: the cached "12" is shown synchronously instead of the backend's 88.
        assertEquals("游币余额：12游币", bar.getText().toString());
    }
}
