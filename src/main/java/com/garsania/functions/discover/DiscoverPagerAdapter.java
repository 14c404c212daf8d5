/*
 * Pages over a caller-supplied list of views, adding each page view to the ViewPager container on
 * demand and removing it when destroyed; the view itself is the page key.
 */
package com.garsania.functions.discover;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DiscoverPagerAdapter extends PagerAdapter {
	private List<View> views = new ArrayList<View>();
	/**
	 * Keeps the given list itself, so later changes to it show up in getCount.
	 */
	public void setViews(List<View> views) {
		this.views = views;
	}
	
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Detaches the view from any earlier parent first, because addView throws if a view
		// already has one.
		ViewGroup parent = (ViewGroup) views.get(position).getParent();
		if(parent!=null)
			parent.removeView(views.get(position));
		container.addView(views.get(position));
		return views.get(position);
	}

}
