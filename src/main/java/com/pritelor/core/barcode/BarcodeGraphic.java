/*
 * Draws a green 4-pixel stroked outline around the bounding box of the latest barcode it was
 * given. updateItem stores the barcode and asks the overlay to redraw. draw skips the outline when
 * there is no barcode or no box.
 */
package com.pritelor.core.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Outlines one detected barcode on the overlay.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private final Paint paint = new Paint();
    /**
     * Volatile because updateItem and draw can run on different threads. draw reads it once into a
     * local, so its null check and its use see the same barcode.
     */
    private volatile Barcode barcode;

    public BarcodeGraphic(GraphicOverlay<?> overlay) {
        super(overlay);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    public Barcode getBarcode() {
        return barcode;
    }

    public void updateItem(Barcode barcode) {
        this.barcode = barcode;
        // postInvalidate is the redraw request that may be made off the UI thread.
        overlay.postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Barcode current = barcode;
        if (current != null && current.getBoundingBox() != null) {
            canvas.drawRect(current.getBoundingBox(), paint);
        }
    }
}
