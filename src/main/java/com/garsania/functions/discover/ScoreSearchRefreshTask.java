package com.garsania.functions.discover;

/**
 * Ends the refresh and load states and keeps "more" enabled while loadedCount < total, for
 * example 20 of 45 loaded.
 */
class ScoreSearchRefreshTask implements Runnable {
	
	final SocreSerachListActivity activity;
	
	ScoreSearchRefreshTask(SocreSerachListActivity socreSerachListActivity) {
		activity = socreSerachListActivity;
	}

	@Override
	public void run() {
		activity.pullDownListView.onRefreshComplete();
		activity.pullDownListView.onLoadComplete();
		activity.pullDownListView.setHasMore(activity.searchState.loadedCount < activity.searchState.total);
	}
	
}
