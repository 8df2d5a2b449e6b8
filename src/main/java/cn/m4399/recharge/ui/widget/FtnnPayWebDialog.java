/*
 * A dialog whose JavaScript-enabled WebView loads the "url" argument, titled according to
 * "is_card". The page navigates freely until a url containing ac=display appears. The dialog then
 * closes and passes that url to the StatusCallback, and a load error also closes it and reports
 * the code and description. The callback must be set before showing.
 */
package cn.m4399.recharge.ui.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.model.callbacks.StatusCallback;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Shows the pay page; when the page moves to its result url (ac=display), the dialog closes and
 * hands the url on.
 * 
 */
public class FtnnPayWebDialog extends DialogFragment {

	private StatusCallback statusCallback;

	/**
	 * The values are stored as arguments so onCreateView reads them even after the fragment is
	 * recreated.
	 */
	public static FtnnPayWebDialog newInstance(boolean isCard, String url) {
		Bundle args = new Bundle();
		args.putBoolean("is_card", isCard);
		args.putString("url", url);
		FtnnPayWebDialog dialog = new FtnnPayWebDialog();
		dialog.setArguments(args);
		return dialog;
	}

	public void setStatusCallback(StatusCallback callback) {
		this.statusCallback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(FtnnRes.RStringStr(getArguments().getBoolean("is_card") ? "m4399_rec_card_pay_title"
				: "m4399_rec_pay_title"));
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!StringUtils.hasKeyword(url, "ac=display")) {
					// Returning false lets the WebView load any other url itself.
					return false;
				}
				dismiss();
				statusCallback.onStatus(url);
				// Returning true keeps the WebView from loading the result url.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				dismiss();
				statusCallback.onError(errorCode, description);
			}
		});
		webView.loadUrl(getArguments().getString("url"));
		return webView;
	}
}
