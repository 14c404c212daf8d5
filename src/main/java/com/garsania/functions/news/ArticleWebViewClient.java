/*
 * Keeps navigation inside the article WebView by loading every requested URL into the same view,
 * and ignores load errors.
 */
package com.garsania.functions.news;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ArticleWebViewClient extends WebViewClient {
    final ArticleActivity activity;

    ArticleWebViewClient(ArticleActivity act) {
        activity = act;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loadUrl tells the WebView the URL is already handled, so no other
        // app is asked to open it.
        view.loadUrl(url);
        return true;
    }
}
