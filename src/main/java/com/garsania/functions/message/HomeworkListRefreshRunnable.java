/*
 * Stops both pull-list spinners and allows load-more only while state.loadedCount, the homework
 * entries counted so far, is below state.total.
 */
package com.garsania.functions.message;

class HomeworkListRefreshRunnable implements Runnable {

	final HomeworkListActivity activity;

	HomeworkListRefreshRunnable(HomeworkListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.pullDownListView.stopRefresh();
		activity.pullDownListView.stopLoadMore();
		activity.pullDownListView.setHasMore(activity.state.loadedCount < activity.state.total);
	}
}
