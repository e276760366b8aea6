/*
 * Draws one white circle per adapter page, with the row centred across the width. The dot at the
 * current position is opaque and the others are faint. Setting the pager or the position each
 * triggers a redraw.
 */
package com.pritelor.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager; the current page's dot is opaque.
 */
public class DotIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int current;

    public DotIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        invalidate();
    }

    public void setCurrentItem(int position) {
        current = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pager or no adapter the count is zero and nothing is drawn.
        int count = pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
        // The radius is a quarter of the height and the centres are four radii apart; e.g. a view
        // 20 pixels high gives radius 5 and step 20.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        // Centres the row: width 200, three dots, step 20 gives (200 - 40) / 2 = 80, so the dots
        // sit at 80, 100 and 120.
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            // A current position outside the page range leaves every dot faint.
            paint.setAlpha(i == current ? 255 : 90);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
