package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A class that provides equal width children for a linear layout
 * to the distribute the children evenly within the parent.
 */
public class EqualWidthLinearLayout extends LinearLayout {

	public EqualWidthLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Natural sizes are measured first so that leftover space can be computed from them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int childCount = getChildCount();
		if (childCount > 0) {
			// total width taken by the children
			int availableWidth = 0;
			for (int i = 0; i < childCount; ++i) {
				final View child = getChildAt(i);
				if (child != null) {
					availableWidth += child.getMeasuredWidth();
				}
			}

			// expand
            final int width = getMeasuredWidth();
			// Only grows children. Integer division drops the remainder, e.g. 100 px over 3
			// children gives 33 each with 1 px unused.
			if (width > availableWidth) {
				// get the delta width
                final int expansionWidth = (width - availableWidth) / childCount;
				for (int i = 0; i < childCount; ++i) {
					// get the child
					final View child = getChildAt(i);

					// create the child layout params
					final LayoutParams params = (LayoutParams) child.getLayoutParams();
					// Each child's height spec is derived from this layout's height spec and
					// vertical padding.
					widthMeasureSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height);
					child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth() + expansionWidth, MeasureSpec.EXACTLY),
							widthMeasureSpec);
				}
			}
		}
	}
}
