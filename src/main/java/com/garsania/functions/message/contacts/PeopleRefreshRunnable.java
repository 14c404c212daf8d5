package com.garsania.functions.message.contacts;

class PeopleRefreshRunnable implements Runnable {
      final PeopleActivity activity;

      PeopleRefreshRunnable(PeopleActivity peopleactivity) {
        activity = peopleactivity;
    }

    @Override
    public void run() {
        // Both indicators are stopped whichever one started the request.
        activity.pullDownListView.stopRefresh();
        activity.pullDownListView.stopLoadMore();
        // The class count, not getCount's two rows per class, is compared with totalCount.
        activity.pullDownListView.setHasMore(activity.adapter.getItems().size() < activity.pageInfo.total);
    }
}
