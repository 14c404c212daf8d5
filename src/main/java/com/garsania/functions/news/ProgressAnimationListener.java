/*
 * Animation listener for ArticleActivity's chrome client. Only the end of the animation matters:
 * it then hides the client's progress bar, so the bar stays visible while the finishing animation
 * plays.
 */
package com.garsania.functions.news;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the page's progress bar once its finishing animation ends.
 */
class ProgressAnimationListener implements Animation.AnimationListener {
	final ArticleActivity.MyWebChromeClient client;

	ProgressAnimationListener(ArticleActivity.MyWebChromeClient client) {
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
