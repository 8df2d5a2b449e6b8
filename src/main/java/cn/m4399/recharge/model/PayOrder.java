package cn.m4399.recharge.model;

/**
 * One pay channel, as {@link cn.m4399.recharge.provider.ChannelProvider} gives it.
 */
public class PayOrder {

	/**
	 * Filled from the channel data by ChannelProvider.
	 */
	public static class Config {
		/** The rule, a regular expression, that a typed amount must match. */
		public String inputRule;
		/** Shown while the channel is under maintenance. */
		public String notice;
		public boolean maintenance;
	}

	public static class Detail {
		public String name;
	}

	public final Config config = new Config();
	public final Detail detail = new Detail();

	/**
	 * Only maintenance marks a channel unsupported.
	 */
	public boolean isUnsupported() {
		return config.maintenance;
	}
}
