/*
 * Relative layout that draws a translucent black layer over its children while it is pressed.
 */
package com.garsania.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A clickable button container that darkens while it is pressed.
 */
public class RippleView extends RelativeLayout {

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Invalidating on every state change makes dispatchDraw run again, so the layer is added
		// or dropped as the pressed state changes.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isPressed()) {
			// Drawn after the children, so it covers them; alpha 0x33 is 51 of 255.
			canvas.drawColor(0x33000000);
		}
	}
}
