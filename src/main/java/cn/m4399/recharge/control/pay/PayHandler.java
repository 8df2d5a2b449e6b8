package cn.m4399.recharge.control.pay;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.history.OrderHistory;
import cn.m4399.recharge.control.pay.dispatch.PayRequestBuilder;
import cn.m4399.recharge.control.strategy.pay.PayStrategy;
import cn.m4399.recharge.model.PayOrder;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.PayFlowCallback;
import cn.m4399.recharge.model.order.HistoryOrder;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.provider.ChannelProvider;
import cn.m4399.recharge.provider.DataManager;
import cn.m4399.recharge.provider.order.OrderManager;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.ui.widget.NoticeDialog;
import cn.m4399.recharge.ui.widget.ToastHelper;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * PayHandler is the base class of payments, which does not belong to any
 * specific payment.
 * 
 */
public abstract class PayHandler {
	/**
	 * Display mode of pay result.
	 * 
	 */
	public static enum DisplayMode {
		/** Show pay result in a new fragment which replace current. */
		SHOW,
		/** Add pay result fragment to current. */
		ADD
	}
	
	/**
	 * Creates handlers for pay channels.
	 * 
	 */
	public interface Factory {
		/**
		 * Create an handler for the channel.
		 * 
		 * @param activity
		 *            The parent activity which supplies other fragment.
		 * @param channelId
		 *            Payment channel id sent by game.
		 * @return The handler for the channel.
		 */
		public PayHandler create(FragmentActivity activity, int channelId);
	}

	protected int channelId;
	/** Pay channel. */
	protected PayOrder channelInfo;
	/** Used to display fragment in the parent, such as pay form handled. */
	protected FragmentActivity activity;
	/** The order of this payment. */
	protected Order session;
	/** Send results to parent. */
	protected PayFlowCallback callback;
	/** The checks before paying, shared by channels or their own. */
	protected PayStrategy strategy;
	/** orderId from server assignment after request. */
	protected String orderId;

	/**
	 * Construct an handler to process pay task.
	 * 
	 * @param activity
	 *            The parent activity, which displays all fragments.
	 * @param channelId
	 *            The which pay channel to dock.
	 */
	public PayHandler(FragmentActivity activity, int channelId) {
		// channelInfo is looked up once here; strategy stays null until a subclass constructor
		// assigns it, and checkInput and canPay need it.
		this.activity = activity;
		this.channelId = channelId;
		// Get selected channelInfo.
		this.channelInfo = ChannelProvider.getChannel(this.channelId);
	}

	/**
	 * Check if user input satisfied.
	 * 
	 * @param input
	 *            User input data.
	 * @return Is user input valid.
	 */
	public boolean checkInput(String input) {
		// channelInfo must be non-null, so the channel id must be known to ChannelProvider.
		return strategy.checkInput(activity, this.channelInfo.config.inputRule, input);
	}

	/**
	 * Can call requesting pay ?
	 * 
	 * @return true if allow pay.
	 */
	protected boolean canPay() {
		return strategy.canPay(activity, session, channelId);
	}

	/**
	 * Show dialog to remind user.
	 * 
	 * @param desc
	 *            The description to show.
	 */
	private void showDialog(String desc) {
		// The first resource is a format pattern filled with the channel string.
		String title = String.format(RStringStr("m4399_rec_mt_title"),
				RStringStr("m4399_rec_mt_channel"));
		NoticeDialog dlg = new NoticeDialog(activity);
		dlg.setTitle(title);
		dlg.setMessage(desc);
		dlg.show();
	}

	/**
	 * Start pay task.
	 * 
	 * @param order
	 *            Orders
	 * @param cb
	 *            Callback.
	 * @return true if already handled. If current channel is unsupported or
	 *         not allowed, return true.
	 */
	public boolean startPay(Order order, PayFlowCallback cb) {
		// Prepare session before requesting.
		bindSession(order);
		// Set callback for return.
		this.callback = cb;

		// Unsupported channel: show its notice.
		if (channelInfo.isUnsupported()) {
			showDialog(channelInfo.config.notice);
			// True tells subclasses the flow is already handled and no request may be sent.
			return true;
		}
		// Not allowed by the strategy.
		if (!canPay()) {
			return true;
		}
		// Not handled yet: the subclass goes on with the request.
		return false;
	}

	/**
	 * Save the current order locally as a history order.
	 */
	protected void saveOrder() {
		// Save it locally.
		HistoryOrder order = session.createHistoryOrder(
				String.valueOf(channelId), orderId);
		// Depends on orderId, so call it only after the server has assigned one.
		OrderManager.getInstance().addOrder(order);
	}

	/**
	 * Remove current order preprocessed before. It's invalid.
	 */
	protected void removeOrder() {
		OrderManager.getInstance().removeOrder(orderId);
	}

	/**
	 * Initialize a session, to rebuild a request.
	 * 
	 * @param order
	 *            Orders
	 */
	protected void bindSession(Order order) {
		// Later steps read session, never the caller's order, so it must be bound before any
		// request is built.
		session = order.copy();
	}

	/**
	 * Build request parameters.
	 * 
	 * @param channelId
	 *            Payment channel id.
	 * @return RequestParams of network.
	 */
	protected RequestParams buildRequest(String channelId) {
		return PayRequestBuilder.buildPayParams(channelId, session);
	}

	/**
	 * Show order error before starting pay.
	 * 
	 * @param desc
	 *            Description of what's error.
	 */
	public void showOrderError(String desc) {
		String prompt = RStringStr("m4399_rec_result_order_error");

		if (!StringUtils.isEmpty(desc)) {
			// Empty or null desc leaves the prompt bare. Prompt "X" with desc "timeout" gives
			// "X（timeout）".
			prompt = prompt + "（" + desc + "）";
		}
		ToastHelper.show(activity, prompt,
				2000);
	}

	/**
	 * Notify callers, result has already beend prepared before, and here it is
	 * time to send.
	 * 
	 * @param result
	 *            PayResult
	 * @param mode
	 *            Show pay result in the form of Dialog OR Fragment.
	 */
	public void notifyFinished(PayResult result, DisplayMode mode) {
		// Display runs first because handleDisplay marks the flow finished and records a success
		// id before the listener hears of it.
		handleDisplay(result, mode);
		boolean isSucc = result.isSuccess();
		RechargeOrder order = session.toRechargeOrder(channelId, orderId);
		RechargeCenter.getPayFinishedListener().onPayFinished(isSucc, result.getCode(), result.getMsg(), order);
	}

	/**
	 * Finish pay, with extra order history handling for console games.
	 * 
	 * @param result
	 *            PayResult
	 * @param mode
	 *            Jump to new page.
	 * @param savePoint
	 *            Save the history order.
	 * @param cleanPoint
	 *            Mark the history order's state and submit it.
	 */
	public void finishConsolePay(PayResult result, DisplayMode mode,
			boolean savePoint, boolean cleanPoint) {
		// Non-console games go straight to notifyFinished, and savePoint and cleanPoint are
		// ignored.
		if (!RechargeSettings.getSettings().isConsoleGame()) {
			notifyFinished(result, mode);
			return;
		}

		boolean isSucc = result.isSuccess();
		if (isSucc) {
			// Only the message is replaced; the success code is kept, so the fragment and the
			// listener both see the 5003 text with the original code.
			result.setMsg(errorMessage(5003));
		}
		handleDisplay(result, mode);
		RechargeOrder order = session.toRechargeOrder(channelId, orderId);
		HistoryOrder history = session.createHistoryOrder(channelId, orderId);

		// Call notify PayFinishedListener
		RechargeCenter.getPayFinishedListener().onPayFinished(isSucc, // isSucc
				result.getCode(), // resultCode
				result.getMsg(), // desc
				order
				);
		// The two flags are independent: savePoint stores the history without a state, and
		// cleanPoint sets a state and submits. Both run if both are true.
		if (savePoint) {
			OrderHistory.save(history);
		}
		if (cleanPoint) {
			// Mark orderId OrderInfo Status.
			boolean isValid = result.getCode() == 9000
					|| result.getCode() == 5003;
			// State 1 for codes 9000 or 5003, state 2 for any other code.
			history.setState(isValid ? 1 : 2);
			OrderHistory.submit(history);
		}
	}

	/**
	 * Display result.
	 * 
	 * @param result
	 *            PayResult
	 * @param mode
	 *            Pay result fragment/
	 */
	private void handleDisplay(PayResult result, DisplayMode mode) {
		// Set on every finish, success or not, before any fragment is shown.
		DataManager.setFinished(true);
		recordResult(result);

		// A null mode throws NullPointerException here. The default branch covers no current enum
		// value.
		switch (mode) {
		case SHOW:
			showResultFragment(result);
			break;
		case ADD:
			addResultFragment(result);
			break;
		default:
			break;
		}
	}

	/**
	 * Display pay result.
	 * 
	 * @param result
	 *            The result of pay task.
	 */
	private void showResultFragment(PayResult result) {
		Bundle args = new Bundle();
		args.putParcelable("pay_result", result);
		PayResultFragment resultFragment = new PayResultFragment();
		resultFragment.setArguments(args);
		this.callback.showFragment(resultFragment, channelId);
	}

	/**
	 * Add result fragment to current display.
	 * 
	 * @param result
	 *            PayResult
	 */
	private void addResultFragment(PayResult result) {
		Bundle args = new Bundle();
		args.putParcelable("pay_result", result);
		PayResultFragment dg = new PayResultFragment();
		dg.setArguments(args);
		this.callback.showFragment(dg, channelId);
	}

	/**
	 * When payment is successful, it will save pay state in DataManager.
	 * 
	 * @param result
	 *            PayResult
	 */
	public void recordResult(PayResult result) {
		// Only successes are persisted; a failure leaves any earlier success id untouched.
		if (result.isSuccess()) {
			DataManager.setSuccessId(result.getId());
			DataManager.persist();
		}
	}

	/**
	 * Indicate payment status by return code.
	 * 
	 * @param code
	 *            Status code.
	 * @return Description of status code.
	 */
	public String errorMessage(int code) {
		return PayResult.getResultMessage(activity, code);
	}

	/** Shortcut for get string from resources. */
	public static String RStringStr(String name) {
		return FtnnRes.RStringStr(name);
	}
}
