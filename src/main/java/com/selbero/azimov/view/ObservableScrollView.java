/*
 * Extends ScrollView to forward scroll and size changes to two optional listeners. Scrolls made
 * through this class's own scrollTo are withheld from the ScrollViewListener but still reach the
 * OnScrollChangedListener. A flag that scrollTo clears and then restores around the scroll
 * controls this.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    /**
     * True means the ScrollViewListener may be notified; only scrollTo sets it to false, and only
     * for the duration of its call.
     */
    private boolean suppressCallbacks =
            true; //// This value is meant to screen events caused by
    //// hygeine code that manipulates scroll position.

    private OnScrollChangedListener changeListener;

    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    /**
     * Returns true when this view's height is smaller than its first child's height plus top and
     * bottom padding, and false when there is no child.
     */
    public boolean isContentShorter() {
        View child = getChildAt(0);
        if (child != null) {
            int childHeight = child.getHeight();
            return getHeight() < childHeight + getPaddingTop() + getPaddingBottom();
        }

        return false;
    }

    @Override
    public int getSolidColor() {
        // The platform draws the fading edges with this fixed, non-zero light gray.
        return Color.rgb(204, 204, 204);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null && suppressCallbacks) {
            scrollViewListener.onScrolled(this, x, y, oldX, oldY);
        }
        if (changeListener != null) {
            changeListener.onScrollPositionChanged(this, x, y, oldX, oldY);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (changeListener != null) {
            changeListener.onViewSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clearing the flag before super.scrollTo makes the onScrollChanged call caused by this
        // scroll skip the ScrollViewListener. Setting it back afterwards re-enables notifications
        // for user scrolls.
        this.suppressCallbacks = false;
        super.scrollTo(x, y);
        this.suppressCallbacks = true;
    }

    public void setOnChangedListener(OnScrollChangedListener listener) {
        this.changeListener = listener;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public interface OnScrollChangedListener {
        void onScrollPositionChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);

        void onViewSizeChanged(int w, int h, int oldw, int oldh);
    }

    public interface ScrollViewListener {
        void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
