package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.contracts.Ellipsizable;

/**
 * Lays its tags out left to right over at most maxLines lines. Tags that don't fit are left out and
 * counted into the ellipsis view, which then closes the last line.
 */
public class EllipseFlowLayout extends ViewGroup {

    private int maxLines = Integer.MAX_VALUE;
    private Ellipsizable ellipse;
    /** tags left out by the last placing */
    private int hidden;

    public EllipseFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    public void setEllipseView(Ellipsizable ellipse) {
        if (this.ellipse != null) {
            removeView(this.ellipse.getView());
        }
        this.ellipse = ellipse;
        addView(ellipse.getView());
    }

    /** The ellipsis view stays a child when the tags are cleared. */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        if (ellipse != null) {
            addView(ellipse.getView());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int shown = hidden;
        int height = place(MeasureSpec.getSize(widthMeasureSpec), false);
        if (ellipse != null && hidden != shown) {
            // The count changes the ellipsis' text and so its width
            ellipse.setEllipseSize(hidden);
            measureChild(ellipse.getView(), widthMeasureSpec, heightMeasureSpec);
            height = place(MeasureSpec.getSize(widthMeasureSpec), false);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /**
     * Places the tags line by line (laying them out when layout is true) and returns the height
     * they take. The ellipsis gets the count of the tags left out and the room after the last one
     * that fits.
     */
    private int place(int width, boolean layout) {
        View ellipsis = ellipse != null ? ellipse.getView() : null;
        int maxX = width - getPaddingRight();
        int ellipsisWidth = ellipsis != null ? ellipsis.getMeasuredWidth() : 0;
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0, line = 1;
        hidden = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == ellipsis || child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxX) {
                line++;
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // On the last line, room is kept for the ellipsis
            if (hidden > 0 || line > maxLines || (line == maxLines && x + w + ellipsisWidth > maxX
                    && i < getChildCount() - 1)) {
                hidden++;
                if (layout) child.layout(0, 0, 0, 0);
                continue;
            }
            if (layout) child.layout(x, y, x + w, y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        if (ellipsis != null) {
            if (layout) {
                if (hidden > 0) {
                    ellipsis.layout(x, y, x + ellipsisWidth, y + ellipsis.getMeasuredHeight());
                } else {
                    ellipsis.layout(0, 0, 0, 0);
                }
            }
            if (hidden > 0) lineHeight = Math.max(lineHeight, ellipsis.getMeasuredHeight());
        }
        return y + lineHeight - getPaddingTop();
    }
}
