/*
 * Vertical layout of a header text and the list, with a footer row inside the list. Pulling the
 * list down from its top grows the header to half the finger's travel, and letting go past a
 * threshold calls RefreshListener.onRefresh. Tapping the footer, or stopping on it when auto load
 * is on, calls onLoadMore. Each call stays locked until the owner calls stopRefresh or
 * stopLoadMore (or their aliases), and setHasMore hides the footer and stops further loads.
 */
package com.garsania.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsania.R;

/**
 * A list that refreshes when pulled down from its top and loads more from its footer row.
 */
public class PullDownListView extends LinearLayout implements View.OnTouchListener,
		AbsListView.OnScrollListener, View.OnClickListener {

	public interface RefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	public ListView listView;
	private TextView header;
	private TextView footer;
	private RefreshListener listener;
	/**
	 * Pull distance that arms a refresh: 60 dp in pixels. It is also the header's height while
	 * refreshing and the footer's minimum height.
	 */
	private int threshold;
	/**
	 * Raw screen y where the current pull started, or -1 when no pull is under way.
	 */
	private float startY = -1;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean hasMore = true;
	private boolean autoLoadMore;

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// Added first with height 0. The header is therefore child 0, and a list declared in the
		// layout file becomes child 1.
		addView(header, LayoutParams.MATCH_PARENT, 0);
	}

	/** Takes the list given in the layout (a pinned-header or expandable list), or a plain one. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Context context = getContext();
		// Only a ListView (or subclass) at index 1 is taken. It is removed and added back so that
		// it gets weight 1 and fills the space under the header.
		if (getChildCount() > 1 && getChildAt(1) instanceof ListView) {
			listView = (ListView) getChildAt(1);
			removeView(listView);
		} else {
			listView = new ListView(context);
		}
		listView.setOnTouchListener(this);
		listView.setOnScrollListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setMinHeight(threshold);
		footer.setText(R.string.seen_more);
		footer.setOnClickListener(this);
		FrameLayout footerRow = new FrameLayout(context);
		footerRow.addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Added as a non-selectable list footer, so the list's getCount includes this row.
		listView.addFooterView(footerRow, null, false);
	}

	public void setRefreshListioner(RefreshListener listener) {
		this.listener = listener;
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		// Needs the footer made in onFinishInflate, so call it only after inflation.
		footer.setVisibility(hasMore ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		showHeader(0, R.string.drop_dowm);
	}

	public void onRefreshComplete() {
		stopRefresh();
	}

	public void stopLoadMore() {
		loadingMore = false;
		footer.setText(R.string.seen_more);
	}

	public void onLoadComplete() {
		stopLoadMore();
	}

	public void onLoadMoreComplete() {
		stopLoadMore();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// While a refresh runs, touches are ignored, so the header stays at threshold height until
		// stopRefresh.
		if (refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A pull starts only once the list is scrolled to its top; moves before that leave
			// startY at -1.
			if (startY < 0 && isAtTop()) {
				startY = event.getRawY();
			}
			// The header grows at half the finger's travel. At density 2 the threshold is 120 px:
			// a 200 px drag gives 100 px and the pull-down text, while a 260 px drag gives 130 px
			// and the release text.
			int pulled = (int) (event.getRawY() - startY) / 2;
			// With no start yet, or with the finger back above its start, the pull is dropped and
			// the header collapses.
			if (startY < 0 || pulled < 0) {
				startY = -1;
				pulled = 0;
			}
			showHeader(pulled, pulled >= threshold ? R.string.release_update : R.string.drop_dowm);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a lift with the header at or past the threshold refreshes, and only if a
			// listener is set; a cancel always collapses the header.
			if (event.getAction() == MotionEvent.ACTION_UP
					&& header.getLayoutParams().height >= threshold && listener != null) {
				refreshing = true;
				showHeader(threshold, R.string.loading);
				listener.onRefresh();
			} else {
				showHeader(0, R.string.drop_dowm);
			}
			startY = -1;
			break;
		}
		// Returning false lets the list handle the same events too, so it still scrolls.
		return false;
	}

	@Override
	public void onClick(View view) {
		loadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer row counts in getCount, so this fires when the footer's position is the last
		// one visible.
		if (autoLoadMore && scrollState == SCROLL_STATE_IDLE
				&& listView.getLastVisiblePosition() == listView.getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	private boolean isAtTop() {
		// True at the top when the first row sits at or below the top padding, or when the list
		// has no rows at all.
		return listView.getFirstVisiblePosition() == 0 && (listView.getChildCount() == 0
				|| listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	private void showHeader(int height, int text) {
		header.setText(text);
		// The text is always set, but layout is requested only when the height really changes, so
		// repeated move events at the same height cost no relayout.
		if (header.getLayoutParams().height != height) {
			header.getLayoutParams().height = height;
			header.requestLayout();
		}
	}

	private void loadMore() {
		// Prevents overlapping loads: loadingMore stays true until stopLoadMore, and nothing
		// happens without a listener or once hasMore is false.
		if (!loadingMore && hasMore && listener != null) {
			loadingMore = true;
			footer.setText(R.string.loading);
			listener.onLoadMore();
		}
	}
}
