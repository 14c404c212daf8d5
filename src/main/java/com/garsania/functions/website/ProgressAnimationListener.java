/*
 * Animation listener for WebsiteFragment's chrome client. Only the animation's end does anything:
 * it hides the client's progress bar, so the bar stays on screen until the finishing animation is
 * over.
 */
package com.garsania.functions.website;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the page's progress bar once its finishing animation ends.
 */
class ProgressAnimationListener implements Animation.AnimationListener {
	final WebsiteFragment.MyWebChromeClient client;

	ProgressAnimationListener(WebsiteFragment.MyWebChromeClient client) {
		this.client = client;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		client.getProgressBar().setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
