/*
 * Runnable posted by TabPage.getView: while the page is not initialized it runs initViews, then
 * loadData, then sets initialized, so later runs do nothing.
 */
package com.garsania.functions.news;

class TabPageInitializer implements Runnable {
    final TabPage tabPage;

    TabPageInitializer(TabPage tp) {
        tabPage = tp;
    }

    @Override
    public void run() {
        if (!tabPage.initialized && !tabPage.initialized) {
            tabPage.initViews();
            tabPage.loadData();
            tabPage.initialized = true;
        }
    }
}
