package cn.m4399.recharge.ui.fragment.concrete.confirm;

/**
 * Confirms the "money" argument before an online game's payment.
 * 
 */
public class WyCfmFragment extends SmsCfmFragment {

	@Override
	protected String moneyFormat() {
		// The same layout and flow; only the money text differs.
		return "m4399_rec_wy_confirm_money";
	}
}
