/*
 * Caps the width a LinearLayout is offered: setBoundedWidth stores the cap and requests layout,
 * and onMeasure then shrinks the width spec to the cap while keeping its mode.
 */
package com.zenrevio.globals;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose width can be capped with setBoundedWidth.
 */
public class BoundedLinearLayout extends LinearLayout {
	private int mBoundedWidth;

	public BoundedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBoundedWidth(int boundedWidth) {
		mBoundedWidth = boundedWidth;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		// A cap of zero or less is off; a cap of 300 with 480 offered measures at 300, while with
		// 200 offered the spec is left as is.
		if (mBoundedWidth > 0 && mBoundedWidth < measuredWidth) {
			int measureMode = MeasureSpec.getMode(widthMeasureSpec);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mBoundedWidth, measureMode);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
