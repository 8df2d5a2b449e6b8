package cn.m4399.recharge;

import cn.m4399.recharge.control.settings.SettingsApplier.PaySettingParams;

/**
 * The pay settings that the game applied, for every reader in the SDK.
 */
public class RechargeSettings {

	/**
	 * A single shared instance, so every reader sees the last params passed to setSettingsParams.
	 */
	private static final RechargeSettings settings = new RechargeSettings();

	/**
	 * Default params until settings are applied. They are replaced whole, never merged.
	 */
	private PaySettingParams params = new PaySettingParams();

	public static RechargeSettings getSettings() {
		return settings;
	}

	public void setSettingsParams(PaySettingParams params) {
		this.params = params;
	}

	public String getGameUnion() {
		return params.getGameUnion();
	}

	public String getGameName() {
		return params.getGameName();
	}

	public boolean isConsoleGame() {
		return params.isConsoleGame();
	}

	public String getAfterSalesUrl() {
		return params.getAfterSaleUrl();
	}

	/**
	 * @return How many hours a local order is kept.
	 */
	public int getPorderLifeTime() {
		return params.getPorderLifetime();
	}
}
