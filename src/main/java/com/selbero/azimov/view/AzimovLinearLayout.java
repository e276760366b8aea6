package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Azimov linear layout
 */
public class AzimovLinearLayout extends LinearLayout {

    public AzimovLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private SizeChangedListener sizeListener;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // One listener at a time. Setting another one replaces it, and null stops notifications.
        if (sizeListener != null) {
            sizeListener.onResize();
        }
    }

    /**
     * Register a listener to be notified when the size changes.
     * 
     * @param listener the listener to register
     */
    public void setOnSizeChangedListener(SizeChangedListener listener) {
        sizeListener = listener;
    }

    /**
     * Listener notified when the size of this layout changes
     */
    public interface SizeChangedListener {
        /**
         * Called when this view's size changes
         */
        void onResize();
    }
}
