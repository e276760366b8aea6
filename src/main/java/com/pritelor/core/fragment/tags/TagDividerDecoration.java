/*
 * Draws the theme's list divider under visible RecyclerView children, spanning the list's width
 * inside its horizontal padding. The divider under the last child is drawn only when the
 * constructor flag asks for it.
 */
package com.pritelor.core.fragment.tags;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TagDividerDecoration extends RecyclerView.ItemDecoration {

    private final int[] attrs = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private boolean showLastDivider = false;

    /**
     * Default divider will be used
     *
     * @param context the context used to resolve the divider
     * @param showLastDivider whether a divider is drawn after the last child
     */
    public TagDividerDecoration(Context context, boolean showLastDivider) {
        // Resolves android.R.attr.listDivider from the context's theme. recycle() returns the
        // pooled TypedArray and must come after getDrawable.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        this.showLastDivider = showLastDivider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // For example, with 5 attached children and showLastDivider false, the count is 4, so
        // dividers go under the first four only. getChildCount counts attached views, so "last"
        // means the last visible row.
        int childCount = parent.getChildCount() + (showLastDivider ? 0 : -1);
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
