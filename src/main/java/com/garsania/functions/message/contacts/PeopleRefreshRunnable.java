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
        // getCount counts two rows per class, while total comes from totalCount.
        activity.pullDownListView.setHasMore(activity.adapter.getCount() < activity.pageInfo.total);
    }
}
