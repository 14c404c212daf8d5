/*
 * Ends the refresh and load-more states of OfficialNoticeActivity's pull-down list and decides
 * whether more loading is allowed.
 */
package com.garsania.functions.message;

class OfficialNoticeRefreshTask implements Runnable {
	final OfficialNoticeActivity activity;

	OfficialNoticeRefreshTask(OfficialNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.pullDownListView.onRefreshComplete();
		activity.pullDownListView.onLoadComplete();
		// For example, 20 rows with a total of 35 keeps load-more on, while 35 of 35 turns it off.
		activity.pullDownListView.setHasMore(activity.adapter.getCount() < activity.pageState.total);
	}
}
