package com.garsania.functions.discover;

/**
 * Ends the refresh and load states and keeps "more" enabled while loadedCount < total, for
 * example 20 of 45 loaded.
 */
class TeacherSearchRefreshTask implements Runnable {

	final TeacherSocreSerachActivity activity;

	TeacherSearchRefreshTask(TeacherSocreSerachActivity teacherSocreSerachActivity) {
		activity = teacherSocreSerachActivity;
	
	}

	@Override
	public void run() {
		activity.refreshListView.onRefreshComplete();
		activity.refreshListView.onLoadComplete();
		activity.refreshListView.setHasMore(activity.listState.loadedCount < activity.listState.total);
	}
	
}
