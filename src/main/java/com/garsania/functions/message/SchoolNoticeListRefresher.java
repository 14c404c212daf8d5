/*
 * Runnable that ends the list's refresh and load-more indicators and keeps load-more on while the
 * adapter holds fewer notices than queryState.total.
 */
package com.garsania.functions.message;

class SchoolNoticeListRefresher implements Runnable {

	final SchoolNoticeActivity activity;

	SchoolNoticeListRefresher(SchoolNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.listView.onRefreshComplete();
		activity.listView.onLoadMoreComplete();
		activity.listView.setHasMore(activity.adapter.getCount() < activity.queryState.total);
	}
}
