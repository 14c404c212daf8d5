/*
 * Ends both the pull-to-refresh and load-more indicators. It allows further loading only while
 * fewer rows are shown than the server total: 20 of 45 keeps load-more on, and 45 of 45 turns it
 * off.
 */
package com.garsania.functions.news;

class RefreshFinisher implements Runnable {
    final NewsTabPage owner;

    RefreshFinisher(NewsTabPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.pullDownListView.onRefreshComplete();
        this.owner.pullDownListView.onLoadMoreComplete();
        this.owner.pullDownListView.setHasMore(this.owner.adapter.getCount() < this.owner.query.total);
    }
}
