/*
 * Stops the pull-list's refresh and load-more spinners, then allows loading more only while the
 * adapter shows fewer rows than state.total.
 */
package com.garsania.functions.message;

class HomeWorkListRefreshRunnable implements Runnable {

	final HomeWorkListv2Activity activity;

	HomeWorkListRefreshRunnable(HomeWorkListv2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.pullDownListView.stopRefresh();
		activity.pullDownListView.stopLoadMore();
		activity.pullDownListView.setHasMore(activity.adapter.getCount() < activity.state.total);
	}
}
