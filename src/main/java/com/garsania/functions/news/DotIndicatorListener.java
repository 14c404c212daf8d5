/*
 * Keeps the banner dot indicators in step with the pager and records the selected position in the
 * owner's bannerIndex, which BannerClickListener reads.
 */
package com.garsania.functions.news;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

class DotIndicatorListener implements ViewPager.OnPageChangeListener {
    private final ImageView[] dots;
    final NewsTabPage owner;

    DotIndicatorListener(NewsTabPage owner, ImageView[] dots) {
        this.owner = owner;
        this.dots = dots;
    }

    @Override
    public void onPageSelected(int position) {
        for(int index = 0; index < this.dots.length; ++index) {
            this.dots[index].setSelected(false);
        }

        // A position past the end of the dot array throws ArrayIndexOutOfBoundsException, so there
        // must be a dot for every pager position.
        this.dots[position].setSelected(true);
        this.owner.bannerIndex = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
