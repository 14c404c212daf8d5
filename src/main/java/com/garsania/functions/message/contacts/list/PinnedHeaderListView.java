/*
 * Draws one extra header view over the top rows of the list so the current section title stays
 * visible while scrolling. onMeasure sizes the header with the list's own specs, and onLayout
 * places it at the top and refreshes it. updatePinnedHeader, also called from the adapter's
 * onScroll, asks the adapter for a state and positions the header to match. dispatchDraw paints
 * the header after the rows, so it covers them.
 */
package com.garsania.functions.message.contacts.list;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
    public interface PinnedHeaderAdapter {
        // 0: header hidden, 1: header pinned at the top, 2: header pushed up by the next section
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);

        int getCount();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PinnedHeaderListView(Context context) {
        this(context, null, android.R.attr.listViewStyle);
    }

    /**
     * Set in setAdapter and read by updatePinnedHeader, so an adapter must be set before a layout
     * pass runs with a header.
     */
    private PinnedHeaderAdapter adapter;
    private View pinnedHeader;
    private int headerWidth;
    private int headerHeight;
    /**
     * Read by dispatchDraw; only updatePinnedHeader changes it.
     */
    private boolean headerVisible = false;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pinnedHeader != null) {
            pinnedHeader.layout(0, 0, headerWidth, headerHeight);
            // Repeats the header update after each layout so the header matches rows that moved.
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            PinnedHeaderListView.this.measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            headerHeight = pinnedHeader.getMeasuredHeight();
            headerWidth = pinnedHeader.getMeasuredWidth();
        }
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;
        if (pinnedHeader != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException unless the adapter implements PinnedHeaderAdapter.
        this.adapter = (PinnedHeaderAdapter) adapter;
    }

    public void updatePinnedHeader(int firstVisiblePosition) {
        if (pinnedHeader != null) {
            int state;
            int delta;
            int alpha = 255;
            state = adapter.getPinnedHeaderState(firstVisiblePosition);
            switch (state) {
                case 0:
                    headerVisible = false;
                    break;
                case 1:
                    adapter.configurePinnedHeader(pinnedHeader, firstVisiblePosition, alpha);
                    // Moves the header back to the top only if an earlier push left it shifted.
                    if (pinnedHeader.getTop() != 0) {
                        pinnedHeader.layout(0, 0, headerWidth, headerHeight);
                    }
                    // With no rows, the visibility flag is left as it was.
                    if (adapter.getCount() > 0) {
                        headerVisible = true;
                    }
                    break;
                case 2:
                    View firstView = getChildAt(0);
                    // With no child rows, the header is left as it was.
                    if (firstView != null) {
                        int bottom = firstView.getBottom();
                        // This local uses the header's laid-out height, while the layout call
                        // below uses the measured field this.headerHeight.
                        int headerHeight = pinnedHeader.getHeight();
                        // When the first row's bottom is less than the header's height, the header
                        // moves up by the difference and fades: height 60 and bottom 45 give delta
                        // -15 and alpha 255 * 45 / 60 = 191.
                        if (bottom < headerHeight) {
                            delta = bottom - headerHeight;
                            alpha = 255 * (headerHeight + delta) / headerHeight;
                        } else {
                            delta = 0;
                        }
                        adapter.configurePinnedHeader(pinnedHeader, firstVisiblePosition, alpha);
                        if (pinnedHeader.getTop() != delta) {
                            pinnedHeader.layout(0, delta, headerWidth, this.headerHeight + delta);
                        }
                        if (adapter.getCount() > 0) {
                            headerVisible = true;
                        }
                    }
                    break;
            }

        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // The header is not a child of the list, so it is drawn here, after the rows, to sit
            // on top.
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }

}
