/*
 * When run, stops both the pull-to-refresh and the load-more indicators on the activity's
 * pullDownList, packaged as a Runnable so it can be posted.
 */
package com.garsania.functions.personalcenter;

class FavorRefreshTask implements Runnable {
    final FavorActivity activity;

    FavorRefreshTask(FavorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.pullDownList.stopRefresh();
        this.activity.pullDownList.stopLoadMore();
    }
}
