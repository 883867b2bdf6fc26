package com.jaldalix.kolkata;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages that the user follows inside the WebView, so Back walks their history.
 */
public class PageWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
