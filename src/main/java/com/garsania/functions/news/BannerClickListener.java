package com.garsania.functions.news;

import android.view.View;

/**
 * Click handler for the banner pager.
 */
class BannerClickListener implements android.view.View.OnClickListener {
    final NewsTabPage owner;

    BannerClickListener(NewsTabPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Looks up the current banner; no further action is taken
        this.owner.banners.get(this.owner.bannerIndex);
    }
}
