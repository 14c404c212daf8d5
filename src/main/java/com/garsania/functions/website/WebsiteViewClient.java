/*
 * Keeps every link the WebView follows inside the same view by loading it there and reporting the
 * navigation as handled; load errors produce no reaction.
 */
package com.garsania.functions.website;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebsiteViewClient extends WebViewClient {
	final WebsiteFragment fragment;

	WebsiteViewClient(WebsiteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
