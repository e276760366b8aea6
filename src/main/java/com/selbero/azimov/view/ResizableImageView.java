package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose height follows its width: by a fixed width/height ratio when one is set (0 = none),
 * else by its drawable's own proportions, within its max height.
 */
public class ResizableImageView extends AppCompatImageView {
    private float fixedRatio;

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixedRatio(float ratio) {
        fixedRatio = ratio;
        requestLayout();
    }

    /** Ratio from a size text such as "640x360" (width and height). */
    public void setFixedRatioFromString(String size) {
        final String[] parts = size.trim().split("\\D+");
        try {
            final float w = Float.parseFloat(parts[0]), h = Float.parseFloat(parts[1]);
            setFixedRatio(h > 0 ? w / h : 0f);
        } catch (RuntimeException e) {
            setFixedRatio(0f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable d = getDrawable();
        float ratio = fixedRatio;
        if (ratio <= 0 && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            ratio = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
        }
        if (ratio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = Math.min((int) Math.ceil(width / ratio), getMaxHeight());
        setMeasuredDimension(width, height);
    }
}
