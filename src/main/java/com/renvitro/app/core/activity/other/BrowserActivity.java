/*
 * In-app web page viewer with JavaScript on and wide-viewport scaling. Every navigation a page
 * starts goes to ActionManager instead of the WebView, and Back steps through the page history
 * before leaving. The WebView is destroyed together with the activity.
 */
package com.renvitro.app.core.activity.other;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvitro.app.core.types.Action;
import com.renvitro.app.core.types.ActionManager;

/**
 * 内置浏览器：显示 extra "url" 的网页，标题取网页标题；网页中的链接交给 ActionManager，
 * http 链接在本页打开（ActionManager 回调 loadUrl）。
 */
public class BrowserActivity extends ReturnActivity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ActionManager.getInstance(BrowserActivity.this).start(new Action(url));
				// Returning true stops the WebView from loading the link itself, so ActionManager
				// alone decides what opens.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTitle(title);
			}
		});
		setContentView(webView);
		loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * Public so that code holding this activity can load a new address into the same view.
	 */
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
