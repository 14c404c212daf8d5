/*
 * Ends the pull list's refresh and load-more states, allowing more only while adapter count is
 * below totalCount, e.g. 20 of 45.
 */
package com.garsania.functions.discover;

class ColorfulActRefresher implements Runnable {
	final ColorfulActActivity activity;
	ColorfulActRefresher(ColorfulActActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.pullList.onRefreshComplete();
		activity.pullList.onLoadComplete();
		activity.pullList.setHasMore(activity.adapter.getCount()<activity.pageState.total);
	}
}
