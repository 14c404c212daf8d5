/*
 * Base for tab pages that are built lazily. getView inflates layoutId on the first call only and
 * posts a TabPageInitializer to run 100 ms later, which calls initViews and loadData once.
 * loadData is also called on every getView, including the first, so it runs before initViews has
 * built the page's views.
 */
package com.garsania.functions.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garsania.functions.MainActivity;

public abstract class TabPage {
    /**
     * Set by TabPageInitializer after the first initViews and loadData, so the initializer does
     * that work only once.
     */
    protected boolean initialized = false;
    protected View rootView;
    protected LayoutInflater inflater;
    protected MainActivity activity;
    protected int layoutId;

    public TabPage(MainActivity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView() {
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, null);
            // The delay lets getView return the inflated view before initViews runs.
            rootView.postDelayed(new TabPageInitializer(this), 100);
        }
        loadData();
        return rootView;
    }
    
    /**
     * Empty hook; subclasses may override it.
     */
    public void onVisibilityChanged(boolean visible) {
    	
    }

    protected abstract void initViews();

    protected abstract void loadData();
}
