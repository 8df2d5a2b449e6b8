package cn.m4399.recharge;

/**
 * Holds the game's listener of pay results.
 */
public class RechargeCenter {

	/**
	 * Implemented by the game.
	 */
	public interface PayFinishedListener {
		/**
		 * @param success    Paid or not.
		 * @param resultCode The pay result code.
		 * @param msg        The result's message.
		 * @param order      The paid order.
		 */
		void onPayFinished(boolean success, int resultCode, String msg, RechargeOrder order);
	}

	/**
	 * One listener for the whole process. Setting another replaces it, and it is null until set.
	 */
	private static PayFinishedListener payFinishedListener;

	public static PayFinishedListener getPayFinishedListener() {
		return payFinishedListener;
	}

	public static void setPayFinishedListener(PayFinishedListener listener) {
		payFinishedListener = listener;
	}
}
