/*
 * Runnable that ends the list's refresh and load-more indicators and keeps load-more on while the
 * adapter holds fewer items than paging.total.
 */
package com.garsania.functions.message;

class FeedbackListRefresher implements Runnable {

	final FeedbackListActivity activity;

	FeedbackListRefresher(FeedbackListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.pullDownListView.onRefreshComplete();
		activity.pullDownListView.onLoadMoreComplete();
		activity.pullDownListView.setHasMore(activity.adapter.getCount() < activity.paging.total);
	}
}
