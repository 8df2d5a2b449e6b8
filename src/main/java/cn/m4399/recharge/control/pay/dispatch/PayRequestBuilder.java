/*
 * Builds the request parameters for a pay call from the global RechargeSettings, the order, and
 * the phone from ContextProvider.
 */
package cn.m4399.recharge.control.pay.dispatch;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.ContextProvider;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.StringUtils;

public class PayRequestBuilder {

	public static RequestParams buildPayParams(String channel, Order order) {
		boolean isConsole = RechargeSettings.getSettings().isConsoleGame();
		RequestParams params = new RequestParams();

		params.put("pay_type", channel);
		params.put("game_union", RechargeSettings.getSettings().getGameUnion());
		params.put("game_name", RechargeSettings.getSettings().getGameName());

		params.put("pay_money", order.getMoney());
		params.put("mark", order.getMark());
		params.put("jelock", "1");
		params.put("subject", order.getSubject());

		String uid = order.getUid();
		// uid is sent only when StringUtils.isEmpty reports it as not empty.
		if (!StringUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}

		// Console games omit token, uname and server; all other games send all three.
		if (!isConsole) {
			params.put("token", order.getToken());
			params.put("uname", order.getUname());
			params.put("server", order.getServer());
		}

		// The signature comes from order.sign with the same channel value that is sent as
		// pay_type.
		params.put("sdk_sign", order.sign(channel));
		params.put("phone", ContextProvider.getPhone());

		return params;
	}

}
