/*
 * News screen with three tab labels above a ViewPager fed by NewsPagerAdapter, and a cursor image
 * under the labels that slides to the selected page. initCursor runs before initViewPager because
 * CursorPageChangeListener reads cursorOffset and cursorWidth once, when it is built. The adapter
 * is notified on every resume and when a result arrives for request code 5, the code NewsTabPage
 * uses to open ArticleActivity, so pages can redraw read state.
 */
package com.garsania.functions.news;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.garsania.R;
import com.garsania.common.BaseFragment;
import com.garsania.functions.MainActivity;

/**
 * 新闻资讯界面
 */
public class NewsFragment extends BaseFragment {
	private ViewPager viewPager;
	private NewsPagerAdapter pagerAdapter;
    private ImageView cursor;
	/**
	 * Index of the selected page; onPageSelected uses it as the start point of the next cursor
	 * slide.
	 */
	private int currentPage = 0;
	/**
	 * Left gap that centres the cursor inside one third of the screen width.
	 */
	private int cursorOffset = 0;
	private int cursorWidth;

    @Override @SuppressWarnings("deprecation")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, null);
		view.findViewById(R.id.txt_hot_topic).setOnClickListener(this);
		view.findViewById(R.id.txt_godson_experience).setOnClickListener(this);
		view.findViewById(R.id.txt_teacher_classroom).setOnClickListener(this);

		initCursor(view);
		initViewPager((MainActivity) getActivity(), view);

        return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onClick(View v) {
		if(!isFastClick()) {
			switch (v.getId()) {
			case R.id.txt_hot_topic:
				viewPager.setCurrentItem(0);
				break;
			case R.id.txt_godson_experience:
				viewPager.setCurrentItem(1);
				break;
			case R.id.txt_teacher_classroom:
				viewPager.setCurrentItem(3);
				break;
			default:break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(5 == requestCode) {
			// 5 matches the request code passed by NewsTabPage when it opens an article.
			pagerAdapter.notifyDataSetChanged();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		// Pages are notified on every resume, e.g. after coming back from an article.
		pagerAdapter.notifyDataSetChanged();
		super.onResume();
	}

    private void initCursor(View view) {
        cursor = (ImageView) view.findViewById(R.id.cursor);
        // The cursor width is the pixel width of the decoded border_bottom_img bitmap.
        cursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.border_bottom_img).getWidth();
        int offset = 0;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // Example: a 1080 px screen and a 200 px cursor give (360 - 200) / 2 = 80 px.
        offset = (screenWidth / 3 - cursorWidth) / 2;
        cursorOffset = offset;

        Matrix matrix = new Matrix();
        // The image is drawn through this matrix, so the shift places the cursor under the first
        // label.
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);
    }

    private void initViewPager(MainActivity activity, View view) {
		pagerAdapter = new NewsPagerAdapter(activity);
		viewPager = (ViewPager) view.findViewById(R.id.msg_viewPager);
		viewPager.setOnPageChangeListener(new CursorPageChangeListener());
		viewPager.setAdapter(pagerAdapter);
	}

    @Override
    protected String getPageName() {
        return "com.garsania.functions.news.NewsFragment";
    }

    /** 
	 * Viewpager页面切换监听
	 *
	 */
	public class CursorPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance in pixels between two tab positions: 80 * 2 + 200 = 360 in the example, one
         * third of the screen.
         */
        int pageDistance;

        {
            // The initializer runs when the listener is constructed, so the value is fixed then
            // and initCursor must already have run.
            pageDistance = cursorOffset * 2 + cursorWidth;
        }

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Slides from the old page's x to the new one's, e.g. page 0 to 2 with 360 px goes
			// from 0 to 720; currentPage is read here before it is updated.
			Animation animation = new TranslateAnimation(pageDistance * currentPage, 
					pageDistance * position, 0, 0);
			currentPage = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}
}
