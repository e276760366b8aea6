/*
 * A view that keeps a list of graphics and draws them in insertion order on every draw. add,
 * remove and clear lock on the overlay and then post an invalidate, so they may be called from any
 * thread. onDraw holds the same lock while it loops over the list.
 */
package com.pritelor.core.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view over the camera preview that draws one graphic per detected item.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    /**
     * Guarded by the overlay's own lock: every method that touches it is synchronized.
     */
    private final List<T> graphics = new ArrayList<>();

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract static class Graphic {
        protected final GraphicOverlay<?> overlay;

        public Graphic(GraphicOverlay<?> overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);
    }

    public synchronized void add(T graphic) {
        graphics.add(graphic);
        postInvalidate();
    }

    public synchronized void remove(T graphic) {
        // Removes one matching entry; a graphic that is not in the list is ignored.
        graphics.remove(graphic);
        postInvalidate();
    }

    public synchronized void clear() {
        graphics.clear();
        postInvalidate();
    }

    /**
     * The graphic of the first item still detected, or null.
     */
    public synchronized T getFirstGraphic() {
        // Graphics are appended on add, so index 0 is the earliest one added that is still
        // present.
        return graphics.isEmpty() ? null : graphics.get(0);
    }

    /**
     * Synchronized so no other thread can change the list during the loop.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (T graphic : graphics) {
            graphic.draw(canvas);
        }
    }
}
