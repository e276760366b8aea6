package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Azimov list view
 */
public class AzimovListView extends ListView {

    private ScrollListener scrollListener;

    private boolean scrollEnabled = true;

    public AzimovListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns false so the list never steals touches from its children while scrolling is
        // disabled.
        if (!scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after the superclass has recorded the new scroll position.
        if (scrollListener != null) {
            scrollListener.onScrolled();
        }
    }

    /**
     * Register a listener to be notified when this list view is scrolled.
     * 
     * @param listener the listener to register
     */
    public void setOnScrollChangedListener(ScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Set whether scrolling on this view is enabled or disabled.
     * 
     * @param enabled true if scrolling is enabled, false otherwise
     */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    /**
     * Listener notified when this list view scrolls
     */
    public interface ScrollListener {
        /**
         * Called when this view is scrolled.
         */
        void onScrolled();
    }
}
