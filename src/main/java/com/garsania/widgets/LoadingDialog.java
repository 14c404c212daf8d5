/*
 * Dialog built in code rather than from a layout: a horizontal row holding a spinner and a text
 * that shows the loading string until setMessage replaces it.
 */
package com.garsania.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsania.R;

/**
 * A dialog with a spinner and a message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {
	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context);
		// The title feature has to be dropped before setContentView below, because Android refuses
		// window feature requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp converted to pixels, e.g. 32 px at density 2.0; used for the outer padding and for
		// the gap before the text.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setPadding(padding, 0, 0, 0);
		messageView.setText(R.string.loading);
		layout.addView(messageView);
		setContentView(layout);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
