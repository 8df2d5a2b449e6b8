/*
 * Moves the flow on to the WyCfmFragment confirmation screen. The amount goes in under the "money"
 * argument, and the host navigator shows the fragment in the given container. bindNextButton gives
 * the goto_pay button the next-step label when the view has one.
 */
package cn.m4399.recharge.control.form;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.WyCfmFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 网游确认业务。
 * 
 */
public class WyConfirmHelper {

	public void showConfirm(int containerResId, String money, BaseFragment.Navigator host) {
		Bundle args = new Bundle();
		args.putString("money", money);
		BaseFragment fragment = new WyCfmFragment();
		fragment.setArguments(args);
		host.showFragment(fragment, containerResId);
	}

	public void bindNextButton(View rootView) {
		Button btnNext = (Button) rootView.findViewById(FtnnRes.RId("goto_pay"));

		// The same button is used for the next step.
		if (btnNext != null) {
			btnNext.setText(FtnnRes.RString("m4399_rec_next_step"));
		}
	}
}
