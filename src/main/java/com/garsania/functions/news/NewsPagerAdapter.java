/*
 * Supplies a ViewPager with three fixed news tabs, built with the arguments 1, 2 and 4 and kept
 * for the adapter's lifetime. Each tab's view serves as the page key, so views are added to and
 * removed from the container rather than re-created. Each tab is told of the change through
 * onVisibilityChanged.
 */
package com.garsania.functions.news;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.garsania.functions.MainActivity;

import java.util.ArrayList;

public class NewsPagerAdapter extends PagerAdapter {
    private int pendingNotify = 0;
    private ArrayList<TabPage> pages = new ArrayList();

    public NewsPagerAdapter(MainActivity activity) {
        this.pages.add(new NewsTabPage(activity, 1));
        this.pages.add(new NewsTabPage(activity, 2));
        this.pages.add(new NewsTabPage(activity, 4));
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page's view itself as the key object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        TabPage page = this.pages.get(position);
        // Pages are reused, not discarded: the same TabPage supplies its view again when the pager
        // re-instantiates this position.
        page.onVisibilityChanged(true);
        container.removeView(page.getView());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TabPage page = this.pages.get(position);
        container.addView(page.getView());
        page.onVisibilityChanged(false);
        return page.getView();
    }

    @Override
    public void notifyDataSetChanged() {
        // Arms one forced refresh per page; with 3 pages, the next 3 getItemPosition calls return
        // POSITION_NONE.
        this.pendingNotify = this.getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        int position;
        if(this.pendingNotify > 0) {
            --this.pendingNotify;
            // POSITION_NONE makes the pager destroy and re-create that page.
            position = POSITION_NONE;
        } else {
            position = super.getItemPosition(object);
        }

        return position;
    }
}
