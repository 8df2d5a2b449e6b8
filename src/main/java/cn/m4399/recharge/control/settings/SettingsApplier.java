/*
 * Carries the SDK's payment settings and applies them. PaySettingParams is a plain holder whose
 * setters store values without checks. applySettings turns logging on or off from the debug flag,
 * then hands the whole object to RechargeSettings, so values should be set before it is called.
 */
package cn.m4399.recharge.control.settings;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.GameCurrency;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * This class is used for configuring the recharge.
 * 
 */
public final class SettingsApplier {

	/**
	 * SDK 中支付功能相关设置的数据模型。
	 * 
	 */
	public static class PaySettingParams {

		/**
		 * Fields left unset keep Java defaults: false for booleans, 0 for ints and null for
		 * references, so mIsConsoleGame is false and mOrientation is 0 unless set.
		 */
		private boolean mDebugEnabled = false;
		private String mGameUnion;
		private String mGameName;
		private String mGameChannel;
		private GameCurrency mGameCurrency;
		private int mOrientation = 0;
		private boolean mSupportExcess = false;
		private boolean mIsConsoleGame;
		private String mAfterSaleUrl;
		private int mPorderLifetime;
		private int mPrimarySms;
		
		/**
		 * Lists every field in declaration order, so a fresh object starts "PaySettingParams [
		 * mDebugEnabled=false, mGameUnion=null, ..."; null values print as "null", and
		 * mGameCurrency prints through its own toString.
		 */
		@Override
		public String toString(){
			StringBuilder builder = new StringBuilder();
			builder.append("PaySettingParams [ ");
			builder.append("mDebugEnabled=").append(mDebugEnabled).append(", ");
			builder.append("mGameUnion=").append(mGameUnion).append(", ");
			builder.append("mGameName=").append(mGameName).append(", ");
			builder.append("mGameChannel=").append(mGameChannel).append(", ");
			builder.append("mGameCurrency=").append(mGameCurrency).append(", ");
			builder.append("mOrientation=").append(mOrientation).append(", ");
			builder.append("mSupportExcess=").append(mSupportExcess).append(", ");
			builder.append("mIsConsoleGame=").append(mIsConsoleGame).append(", ");
			builder.append("mAfterSaleUrl=").append(mAfterSaleUrl).append(", ");
			builder.append("mPorderLifetime=").append(mPorderLifetime).append(", ");
			builder.append("mPrimarySms=").append(mPrimarySms).append("]");
			
			return builder.toString();
		}
		
		public boolean isDebugEnabled() {
			return mDebugEnabled;
		}

		/**
		 * Only stored here; logging follows this value once applySettings runs.
		 */
		public void setDebugEnabled(boolean debugEnabled) {
			this.mDebugEnabled = debugEnabled;
		}

		public String getGameUnion() {
			return mGameUnion;
		}

		public void setGameUnion(String gameUnion) {
			this.mGameUnion = gameUnion;
		}

		public String getGameName() {
			return mGameName;
		}

		public void setGameName(String gameName) {
			this.mGameName = gameName;
		}

		public GameCurrency getGameCurrency() {
			return mGameCurrency;
		}

		public void setGameCurrency(GameCurrency gameCurrency) {
			this.mGameCurrency = gameCurrency;
		}

		public int getOrientation() {
			return mOrientation;
		}

		public void setOrientation(int orientation) {
			this.mOrientation = orientation;
		}

		public boolean isSupportExcess() {
			return mSupportExcess;
		}

		public void setSupportExcess(boolean supportExcess) {
			this.mSupportExcess = supportExcess;
		}

		public boolean isConsoleGame() {
			return mIsConsoleGame;
		}

		public void setConsoleGame(boolean isConsoleGame) {
			this.mIsConsoleGame = isConsoleGame;
		}

		public String getGameChannel() {
			return mGameChannel;
		}

		public void setGameChannel(String gameChannel) {
			this.mGameChannel = gameChannel;
		}

		public String getAfterSaleUrl() {
			return mAfterSaleUrl;
		}

		public void setAfterSaleUrl(String afterSaleUrl) {
			this.mAfterSaleUrl = afterSaleUrl;
		}

		public int getPorderLifetime() {
			return mPorderLifetime;
		}

		public void setPorderLifetime(int porderLifetime) {
			this.mPorderLifetime = porderLifetime;
		}

		public int getPrimarySms() {
			return mPrimarySms;
		}

		public void setPrimarySms(int primarySms) {
			this.mPrimarySms = primarySms;
		}		
		
	}

	/**
	 * Apply the pay settings.
	 * 
	 * @param params
	 *            支付设置项
	 */
	public void applySettings(PaySettingParams params) {
		// Debug
		FtnnLog.setLogEnabled(params.isDebugEnabled());

		// Config recharge settings.
		RechargeSettings.getSettings().setSettingsParams(params);
	}
}
