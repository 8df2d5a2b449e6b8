package cn.m4399.recharge.control.prepay.handler;

import cn.m4399.recharge.RechargeSettings;

/**
 * Create {@link PrePayHandler} according to online or console game.
 * 
 */
public class PrePayFactory {
    
	
	/**
	 * Console games get ConsolePrePay; all others prefetch the Youbi balance.
	 */
	public static PrePayHandler create() {
		return RechargeSettings.getSettings().isConsoleGame() ? new ConsolePrePay() : new OnlinePrePay();
	}
}
