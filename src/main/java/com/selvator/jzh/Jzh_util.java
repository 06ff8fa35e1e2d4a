package com.selvator.jzh;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvator.model.JzhApiResp;

/**
 * Shows the payment service's page (open account, sign, recharge) in a web view dialog.
 */
public class Jzh_util {

	public static void gotoWebView(Context context, String id, JzhApiResp apiResp) {
		String title;
		if ("appWebReg".equals(id)) {
			title = "开通理财账户";
		} else if ("appSign".equals(id)) {
			title = "理财签约";
		} else {
			title = "账户充值";
		}
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// Keeps the page's own links and redirects inside this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(apiResp.getUrl());
		new AlertDialog.Builder(context).setTitle(title).setView(webView)
				.setNegativeButton("关闭", null).show();
	}
}
