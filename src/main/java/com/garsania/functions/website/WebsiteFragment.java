/*
 * Shows one fixed web page inside a fragment and falls back to the activity's empty view while the
 * page cannot be loaded. onCreateView sets up the WebView. It attaches the inner chrome client,
 * which drives the progress bar, and a WebsiteViewClient, which keeps link navigation in the view.
 * It then loads the page only when DateUtil reports a network. The loaded flag is shared with
 * onHiddenChanged, which retries the load each time the fragment is shown while loaded is still
 * false.
 */
package com.garsania.functions.website;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.garsania.R;
import com.garsania.common.BaseFragment;
import com.garsania.util.DateUtil;

public class WebsiteFragment extends BaseFragment {
	private static String categoryUrl = "http://m.wsq.qq.com/212324478/categoryrank";

	private WebView webView;

	private boolean loaded;
	ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_website, null);
		webView = (WebView) view.findViewById(R.id.webview);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

		try {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setSupportMultipleWindows(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new WebsiteViewClient(this));

		if (DateUtil.isNetworkConnected(getActivity())) {
			webView.loadUrl(categoryUrl);
			loaded = true;
		} else {
			// The empty view belongs to the activity's layout, not this fragment's; it stays
			// hidden here only if an earlier creation of this view already set loaded.
			getActivity().findViewById(android.R.id.empty)
					.setVisibility(loaded ? View.GONE : View.VISIBLE);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			try {
				if (!loaded && webView != null) {
					webView.loadUrl(categoryUrl);
					// The load is issued even when offline, but loaded follows the connection
					// check, so an offline attempt leaves it false and the next show tries again.
					loaded = DateUtil.isNetworkConnected(getActivity());
				}
				getActivity().findViewById(android.R.id.empty)
						.setVisibility(loaded ? View.GONE : View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected String getPageName() {
		return "com.garsania.functions.website.WebsiteFragment";
	}

	class MyWebChromeClient extends WebChromeClient {
		ProgressBar getProgressBar() {
			return progressBar;
		}

		Animation animation;

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// The bar is assigned in onCreateView, so progress reported before then is ignored.
			if (progressBar == null) {
				return;
			}

			// Below 100 the bar is shown and follows the progress; at 100 it is pinned full and
			// the loading animation runs with a listener that is given this client.
			if (progress < 100) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
			} else {
				try {

					progressBar.setProgress(100);
					animation = AnimationUtils.loadAnimation(getActivity(),
							R.anim.anim_loading);
					animation
							.setAnimationListener(new ProgressAnimationListener(this));
					progressBar.startAnimation(animation);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
