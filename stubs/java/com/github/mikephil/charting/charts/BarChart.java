/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served on Maven Central): a view that draws
 * grouped bars (one bar per data set at each x label) with value labels, the left/right value axes, the
 * legend and the description.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;

import java.util.List;

public class BarChart extends View {
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String description;
    private BarData data;
    private float phase = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() { return legend; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    /** Grows the bars from the bottom over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data or no x labels this stub draws nothing at all, where MPAndroidChart draws
        // its no-data text instead.
        if (data == null || data.getXVals().isEmpty()) return;
        List<? extends DataSet<BarEntry>> sets = data.getDataSets();
        float text = paint.getTextSize();
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight(), top = getPaddingTop() + text;
        float bottom = getHeight() - getPaddingBottom() - text * (legend.isEnabled() ? 3f : 1.5f);
        // Both axes take the left axis's top value, so a maximum set only on the right axis has no
        // effect here; MPAndroidChart scales each axis on its own.
        float max = axisLeft.getAxisMaximum(data.getYMax());
        paint.setColor(Color.DKGRAY);
        for (YAxis axis : new YAxis[] {axisLeft, axisRight}) {
            if (!axis.isEnabled()) continue;
            boolean isLeft = axis == axisLeft;
            float labelWidth = paint.measureText(axis.getFormattedLabel(max)) + text / 2;
            paint.setTextAlign(isLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
            // Always five labels, evenly spaced from zero to the top value, where MPAndroidChart
            // picks its own rounded steps.
            for (int i = 0; i <= 4; i++) {
                float y = bottom - (bottom - top) * i / 4;
                canvas.drawText(axis.getFormattedLabel(max * i / 4), isLeft ? left : right, y + text / 3, paint);
                if (axis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(isLeft ? left + labelWidth : left, y, isLeft ? right : right - labelWidth, y, paint);
                }
            }
            if (isLeft) left += labelWidth; else right -= labelWidth;
        }
        int groups = data.getXVals().size();
        float groupWidth = (right - left) / groups;
        float barWidth = groupWidth * 0.8f / Math.max(sets.size(), 1);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets.size(); s++) {
            DataSet<BarEntry> set = sets.get(s);
            for (BarEntry entry : set.getEntries()) {
                float x = left + groupWidth * (entry.getXIndex() + 0.1f) + barWidth * s;
                float y = bottom - (bottom - top) * Math.min(entry.getVal() / max, 1f) * phase;
                paint.setColor(set.getColor());
                canvas.drawRect(x, y, x + barWidth, bottom, paint);
                paint.setColor(Color.DKGRAY);
                String label = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(entry.getVal()) : String.valueOf(entry.getVal());
                canvas.drawText(label, x + barWidth / 2, y - text / 4, paint);
            }
        }
        for (int i = 0; i < groups; i++) {
            canvas.drawText(data.getXVals().get(i), left + groupWidth * (i + 0.5f), bottom + text * 1.2f, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        if (legend.isEnabled()) {
            float x = left, y = bottom + text * 2.7f;
            for (DataSet<BarEntry> set : sets) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, y - text * 0.8f, x + text * 0.8f, y, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(set.getLabel(), x + text, y, paint);
                x += text * 2 + paint.measureText(set.getLabel());
            }
        }
        if (description != null) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), paint);
        }
    }
}
