/*
 * Draws a vertical index of "#" and A–Z, with one equal-height cell per letter, and turns touches
 * on it into letter choices. setSection supplies the titles that exist, and onDraw colours those
 * letters differently from the rest and marks the letter under the finger. dispatchTouchEvent maps
 * the touch's y position to a cell and reports each change of cell to the listener set through
 * setOnItemClickListener. On release it clears the mark and posts DismissPopupTask to run 800 ms
 * later.
 */
package com.garsania.functions.message.contacts.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.LinkedList;
import java.util.List;

public class BladeView extends View {
    public interface SectionSelectListener {
        void onSectionSelected(String section);
    }

    /**
     * Read by DismissPopupTask, which dismisses it only when it is non-null.
     */
    PopupWindow popupWindow;
    String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z"};
    /**
     * Index into letters of the cell under the finger, or -1 while nothing is touched; onDraw
     * paints that cell in the selection colour.
     */
    int selectedIndex = -1;
    Paint paint = new Paint();
    boolean touching = false;
    private SectionSelectListener sectionListener;
    private List<String> sections;
    /**
     * Created with the view, so the delayed dismissTask runs on the looper of the thread that
     * built the view.
     */
    private Handler handler = new Handler();

    private Runnable dismissTask = new DismissPopupTask(this);

    public BladeView(Context context) {
        super(context);
    }

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BladeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching) {
            canvas.drawColor(Color.parseColor("#00000000"));
        }
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        // Integer division: a 540-pixel view gives 540 / 27 = 20 pixels per cell, and any
        // remainder stays blank at the bottom.
        int cellHeight = viewHeight / letters.length;
        // Copied on every draw, so the contains checks below read a snapshot of the list passed to
        // setSection.
        LinkedList<String> workingSections = null;
        if (sections != null) {
            workingSections = new LinkedList<String>(sections);
        }
        for (int i = 0; i < letters.length; i++) {
            if (workingSections != null && workingSections.contains(letters[i])) {
                paint.setColor(0xff00ffff); /* 可用字母 */
            } else {
                paint.setColor(0xffcccccc); /* 不可用字母 */
            }
            paint.setAntiAlias(true);
            // Checked after the availability colour so that the selection colour overrides it.
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#aa0000")); /* 选择后 */
            }
            paint.setTextSize(cellHeight);
            float x = (viewWidth / 2)
                    - (paint.measureText(letters[i]) / 2);
            // y is the text baseline at the bottom of cell i; with 20-pixel cells, "A" at i = 1
            // sits on y = 40.
            float y = (cellHeight * i) + cellHeight;
            canvas.drawText(letters[i], x, y, paint);
            // Clears colour, anti-alias and size so the next letter starts from defaults before
            // they are set again.
            paint.reset();
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws so the new availability colours
     * show.
     */
    public void setSection(List<String> sections) {
        this.sections = sections;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        float y = ev.getY();
        final int oldSelectedIndex = selectedIndex;
        // Scales y by the view height into a cell index and truncates: y = 45 in a 540-pixel view
        // gives 45 / 540 * 27 = 2.25, so index 2, "B". Touches above or below the view give
        // indexes outside 0..26, which the range checks below drop.
        final int newIndex = (int) ((y / this.getHeight()) * letters.length);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // The listener fires only when the finger enters a new cell, so small moves inside
                // one cell do not repeat the callback.
                if (oldSelectedIndex != newIndex && newIndex >= 0
                        && newIndex < letters.length) {
                    selectSection(newIndex);
                    selectedIndex = newIndex;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldSelectedIndex != newIndex && newIndex >= 0
                        && newIndex < letters.length) {
                    selectSection(newIndex);
                    selectedIndex = newIndex;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                selectedIndex = -1;
                // The popup stays up for 800 ms after release before DismissPopupTask closes it.
                dismissPopupDelayed();
                invalidate();
                break;
        }
        // Every event is reported as handled, so the view keeps receiving the move and up events
        // of a gesture it started.
        return true;
    }

    private void dismissPopupDelayed() {
        handler.postDelayed(dismissTask, 800);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    public void setOnItemClickListener(SectionSelectListener listener) {
        sectionListener = listener;
    }

    /**
     * index must lie within 0..26; the listener receives the letter whether or not it is among the
     * available sections.
     */
    public void selectSection(int index) {
        if (sectionListener != null) {
            sectionListener.onSectionSelected(letters[index]);
        }
    }

}
