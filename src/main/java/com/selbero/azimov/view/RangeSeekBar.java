/*
 * A two-thumb bar that keeps its bounds and selected range as whole ints, converting each T
 * through intValue and reporting values back to the listener as Integer objects. toX and toValue
 * map between values and pixel positions on a track inset by the thumb radius at both ends. onDraw
 * and onTouchEvent both use that mapping. A touch-down picks a thumb, and each move clamps that
 * thumb against the other, redraws and optionally notifies. Up or cancel ends the drag and always
 * sends a final notification.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.selbero.azimov.StringIds;
import com.selbero.azimov.model.ThemeUtils;

/**
 * A bar with two thumbs selecting a range of whole values between an absolute minimum and maximum.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeChangeListener<T> {
        /**
         * @param active true while a thumb is being dragged
         */
        void onRangeChanged(T leftValue, T rightValue, boolean active);
    }

    /**
     * Truncated by intValue, so an absolute minimum of 2.7 becomes 2; the same holds for the
     * maximum.
     */
    private final int absoluteMin;
    private final int absoluteMax;
    private int minValue;
    private int maxValue;
    private boolean notifyWhileDragging;
    private OnRangeChangeListener<T> listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius of 12dp in pixels; it also sets the track inset, the view height (3 * radius)
     * and the stroke width (radius / 3).
     */
    private final float radius;
    // the thumb being dragged: 0 = min, 1 = max, -1 = none
    private int dragged = -1;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        absoluteMin = absoluteMinValue.intValue();
        absoluteMax = absoluteMaxValue.intValue();
        minValue = absoluteMin;
        maxValue = absoluteMax;
        radius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setSelectedMinValue(T value) {
        // Clamped to [absoluteMin, maxValue]: with absoluteMin 0 and maxValue 10, a value of 15
        // becomes 10. The listener is not notified here.
        minValue = Math.max(absoluteMin, Math.min(value.intValue(), maxValue));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Clamped to [minValue, absoluteMax], mirroring setSelectedMinValue; no listener call.
        maxValue = Math.min(absoluteMax, Math.max(value.intValue(), minValue));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Linear map onto [radius, width - radius]: with width 224, radius 12, bounds 0..100 and value
     * 25, the result is 12 + 200 * 25 / 100 = 62. Math.max(1, …) avoids dividing by zero when both
     * bounds are equal.
     */
    private float toX(int value) {
        float width = getWidth() - 2 * radius;
        return radius + width * (value - absoluteMin) / Math.max(1, absoluteMax - absoluteMin);
    }

    /**
     * Inverse of toX, rounded to the nearest whole value and clamped to the bounds: x 62 gives
     * round(50 / 200 * 100) = 25. The max(1, …) keeps the width nonzero before layout.
     */
    private int toValue(float x) {
        float width = Math.max(1, getWidth() - 2 * radius);
        int value = absoluteMin + Math.round((x - radius) / width * (absoluteMax - absoluteMin));
        return Math.max(absoluteMin, Math.min(absoluteMax, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height is always 3 * radius, whatever height spec is
        // given.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (3 * radius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws a gray full-width track, then an accent segment between the two thumbs and an
        // accent circle at each thumb. The accent color is read from the theme on every draw.
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(ThemeUtils.getThemeColor(getContext(), StringIds.colorAccent));
        canvas.drawLine(toX(minValue), y, toX(maxValue), y, paint);
        canvas.drawCircle(toX(minValue), y, radius, paint);
        canvas.drawCircle(toX(maxValue), y, radius, paint);
    }

    @SuppressWarnings("unchecked")
    private void notifyChange(boolean active) {
        if (listener != null) {
            // Sends the ints boxed as Integer through an unchecked cast to T.
            listener.onRangeChanged((T) Integer.valueOf(minValue), (T) Integer.valueOf(maxValue), active);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = toValue(event.getX());
        switch (event.getAction()) {
            // Tie example: with both thumbs at 50, a touch at 40 picks the min thumb and a touch
            // at 60 picks the max thumb. With min 20, max 40 and a touch at 30, the max thumb is
            // picked.
            case MotionEvent.ACTION_DOWN:
                // the nearer thumb is taken; on a tie the one the touch lies outside of
                dragged = Math.abs(value - minValue) < Math.abs(value - maxValue) || value < minValue ? 0 : 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged == 0) {
                    // The dragged thumb can meet the other but never pass it.
                    minValue = Math.min(value, maxValue);
                } else if (dragged == 1) {
                    maxValue = Math.max(value, minValue);
                }
                invalidate();
                if (notifyWhileDragging) {
                    notifyChange(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag and reports active=false even when nothing moved.
                dragged = -1;
                notifyChange(false);
                break;
        }
        // Consuming every event keeps the rest of the gesture (move, up) coming to this view.
        return true;
    }
}
