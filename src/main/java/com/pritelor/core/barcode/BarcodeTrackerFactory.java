/*
 * Gives a MultiProcessor one tracker per detected barcode. Each tracker owns one BarcodeGraphic on
 * the shared overlay. It adds the graphic when the barcode first appears or comes back, and
 * updates it on each detection. It removes the graphic when the barcode goes missing or is done.
 * The listener hears of a barcode only once, on first sight, with its raw value.
 */
package com.pritelor.core.barcode;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes one tracker per detected barcode: its graphic stays on the overlay while the barcode is
 * seen, and the listener hears of each new barcode.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private final GraphicOverlay<BarcodeGraphic> overlay;
    private final BarcodeListener listener;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> overlay, BarcodeListener listener) {
        this.overlay = overlay;
        this.listener = listener;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        // Made per barcode, so each tracker adds and removes only its own graphic.
        final BarcodeGraphic graphic = new BarcodeGraphic(overlay);
        return new Tracker<Barcode>() {
            // Set by onMissing, so onUpdate re-adds the graphic once the barcode is seen again
            // without adding it twice.
            private boolean missing = false;

            @Override
            public void onNewItem(int id, Barcode item) {
                graphic.updateItem(item);
                overlay.add(graphic);
                // Only onNewItem reports, so a barcode that goes missing and returns is not
                // reported again.
                listener.onBarcodeRead(new BarcodeResult(item.rawValue));
            }

            @Override
            public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
                if (missing) {
                    missing = false;
                    overlay.add(graphic);
                }
                graphic.updateItem(item);
            }

            @Override
            public void onMissing(Detector.Detections<Barcode> detections) {
                missing = true;
                overlay.remove(graphic);
            }

            @Override
            public void onDone() {
                // If onMissing already removed the graphic, this removal finds nothing and leaves
                // the list unchanged.
                overlay.remove(graphic);
            }
        };
    }
}
