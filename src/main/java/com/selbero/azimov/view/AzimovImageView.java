/*
 * Image view whose setImageResource catches an OutOfMemoryError thrown while setting the resource,
 * requests a garbage collection and logs it.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.selbero.azimov.agenda.LogUtil;

/**
 * Azimov image view
 */
public class AzimovImageView extends AppCompatImageView {

    public AzimovImageView(Context context) {
        super(context);
    }

    public AzimovImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        // The error is not rethrown, so the caller carries on even though the image may not have
        // been set.
        try {
            super.setImageResource(resId);
        } catch (OutOfMemoryError e) {
            // attempt to clean up
            System.gc();
            LogUtil.logDebugWithError("AzimovImageView", "OutOfMemoryError", e);
        }
    }
}
