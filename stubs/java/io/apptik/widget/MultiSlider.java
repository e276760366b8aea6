/*
 * Stand-in for MultiSlider (io.apptik.widget, its Central build needs the old android.support classes): a
 * horizontal slider with two thumbs between min and max; each thumb's range drawable fills the track from the
 * thumb before it (or the start) up to the thumb. Dragging moves the nearest thumb, never past its neighbours.
 */
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MultiSlider extends View {
    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public class Thumb {
        private int value;
        private Drawable thumb;
        private Drawable range;

        public int getValue() { return value; }

        public void setValue(int value) {
            int index = thumbs.length > 1 && thumbs[1] == this ? 1 : 0;
            int low = index == 0 ? min : thumbs[0].value;
            int high = index == thumbs.length - 1 ? max : thumbs[index + 1].value;
            int clamped = Math.max(low, Math.min(high, value));
            if (clamped == this.value) return;
            this.value = clamped;
            invalidate();
            if (listener != null) listener.onValueChanged(MultiSlider.this, this, index, clamped);
        }

        public void setThumb(Drawable thumb) {
            this.thumb = thumb;
            requestLayout();
            invalidate();
        }

        public void setRange(Drawable range) {
            this.range = range;
            invalidate();
        }
    }

    private final Thumb[] thumbs = {new Thumb(), new Thumb()};
    private int min = 0;
    private int max = 100;
    private Drawable trackDrawable;
    private OnThumbValueChangeListener listener;
    private Thumb dragged;

    public MultiSlider(Context context) {
        this(context, null);
    }

    public MultiSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes go only to View, and the slider always has two thumbs. MultiSlider instead reads
     * its thumb count, range and drawables from them.
     */
    public MultiSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbs[1].value = max;
    }

    public Thumb getThumb(int index) { return thumbs[index]; }

    public int getMin() { return min; }

    public int getMax() { return max; }

    /** Thumbs below the new minimum, or resting at the old one, move to it. */
    public void setMin(int min) {
        for (Thumb thumb : thumbs) if (thumb.value < min || thumb.value == this.min) thumb.value = min;
        this.min = min;
        invalidate();
    }

    /** Thumbs above the new maximum, or resting at the old one, move to it. */
    public void setMax(int max) {
        for (Thumb thumb : thumbs) if (thumb.value > max || thumb.value == this.max) thumb.value = max;
        this.max = max;
        invalidate();
    }

    public Drawable getTrackDrawable() { return trackDrawable; }

    public void setTrackDrawable(Drawable trackDrawable) {
        this.trackDrawable = trackDrawable;
        invalidate();
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.listener = listener;
    }

    private int thumbWidth() {
        int width = 0;
        for (Thumb thumb : thumbs) if (thumb.thumb != null) width = Math.max(width, thumb.thumb.getIntrinsicWidth());
        return width;
    }

    private float xOf(int value) {
        float start = getPaddingLeft() + thumbWidth() / 2f;
        float width = getWidth() - getPaddingRight() - thumbWidth() / 2f - start;
        return start + (max > min ? width * (value - min) / (max - min) : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (24 * getResources().getDisplayMetrics().density);
        for (Thumb thumb : thumbs) if (thumb.thumb != null) height = Math.max(height, thumb.thumb.getIntrinsicHeight());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        if (trackDrawable != null) drawBar(canvas, trackDrawable, xOf(min), xOf(max), centerY);
        for (int i = 0; i < thumbs.length; i++) {
            if (thumbs[i].range != null) {
                drawBar(canvas, thumbs[i].range, xOf(i == 0 ? min : thumbs[i - 1].value), xOf(thumbs[i].value), centerY);
            }
        }
        for (Thumb thumb : thumbs) {
            if (thumb.thumb == null) continue;
            int w = thumb.thumb.getIntrinsicWidth(), h = thumb.thumb.getIntrinsicHeight();
            int x = (int) xOf(thumb.value);
            thumb.thumb.setBounds(x - w / 2, centerY - h / 2, x + w - w / 2, centerY + h - h / 2);
            thumb.thumb.draw(canvas);
        }
    }

    private void drawBar(Canvas canvas, Drawable bar, float from, float to, int centerY) {
        int h = Math.max(bar.getIntrinsicHeight(), (int) (2 * getResources().getDisplayMetrics().density));
        bar.setBounds((int) from, centerY - h / 2, (int) to, centerY + h - h / 2);
        bar.draw(canvas);
    }

    /**
     * Only one thumb follows a touch at a time here, where MultiSlider can move a separate thumb
     * for each pointer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = Math.abs(xOf(thumbs[0].value) - x) <= Math.abs(xOf(thumbs[1].value) - x)
                        && !(thumbs[0].value == thumbs[1].value && x > xOf(thumbs[1].value)) ? thumbs[0] : thumbs[1];
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    float start = xOf(min), end = xOf(max);
                    float fraction = end > start ? (x - start) / (end - start) : 0;
                    dragged.setValue(min + Math.round(fraction * (max - min)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                return true;
        }
        return false;
    }
}
