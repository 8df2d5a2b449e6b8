/*
 * Drives the two confirm helpers through a navigator that records what it is given, then checks
 * the container each helper passes, the amount text on the fragment it shows, and the label each
 * puts on the card form's next button.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.recharge.control.form.SmsConfirmHelper;
import cn.m4399.recharge.control.form.WyConfirmHelper;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The confirm screens show the amount in the given container. */
public class ConfirmScreenTest extends GameHarness {

    @Test
    public void confirmHelpersShowTheAmountAndRelabelTheButton() throws Exception {
        List<Integer> containers = new ArrayList<>();
        // Records the container id, then shows the fragment through the harness callback, which
        // places it in CONTAINER and appends it to shown.
        BaseFragment.Navigator navigator = (fragment, containerResId) -> {
            containers.add(containerResId);
            callback.showFragment(fragment, 0);
        };
        new SmsConfirmHelper().showConfirm(CONTAINER, "10", navigator);
        // The view exists only after the fragment transaction has run on the main looper, hence
        // the wait.
        waitFor(() -> shown.size() == 1 && shown.get(0).getView() != null);
        assertEquals("短信充值10元", money(shown.get(0)));
        new WyConfirmHelper().showConfirm(CONTAINER, "20", navigator);
        waitFor(() -> shown.size() == 2 && shown.get(1).getView() != null);
        assertEquals(List.of(CONTAINER, CONTAINER), containers);
        assertEquals("充值20元", money(shown.get(1)));

        View form = activity.getLayoutInflater().inflate(FtnnRes.RLayout("m4399_rec_form_card"), null);
        Button next = (Button) form.findViewById(FtnnRes.RId("goto_pay"));
        new SmsConfirmHelper().bindNextButton(form);
        assertEquals("下一步", next.getText().toString());
        // Overwriting the label shows that the second helper sets it again rather than leaving the
        // first helper's text in place.
        next.setText("x");
        new WyConfirmHelper().bindNextButton(form);
        assertEquals("下一步", next.getText().toString());
    }

    private static String money(BaseFragment fragment) {
        return ((TextView) fragment.getView().findViewById(FtnnRes.RId("confirm_money"))).getText().toString();
    }
}
