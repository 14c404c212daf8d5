/*
 * Hides the soft keyboard whenever the watched view is touched.
 */
package com.garsania.functions.personalcenter;

import android.view.MotionEvent;
import android.view.View;

class SuggestionTouchListener implements View.OnTouchListener {
    final SuggestionActivity activity;

    SuggestionTouchListener(SuggestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.activity.hideKeyboard(v);
        // Returning false leaves the event unconsumed, so the view still handles the touch
        // normally.
        return false;
    }
}
