package com.garsania.functions.discover;

class ParentSocreSerachRefresher implements Runnable {
		final ParentSocreSerachActivity activity;
		ParentSocreSerachRefresher(ParentSocreSerachActivity activity) {
			this.activity = activity;
		}
		@Override
		public void run() {
			activity.pullList.onRefreshComplete();
			activity.pullList.onLoadComplete();
			// Compares items received (loadedCount) to totalCount, because the adapter counts
			// groups, not items.
			activity.pullList.setHasMore(activity.pageState.loadedCount < activity.pageState.total);
		}
	}
