/*
 * Stand-in for the device camera of the barcode scanner (no camera under Robolectric): keeps the
 * settings the scanner asks for and, while started, shows a barcode handed to it with present()
 * (its value and its corners) on the scanner's overlay, where the scanner reads it on a tap as it
 * reads a detected one.
 */
package com.pritelor.core.barcode;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

public class CameraSource {

    private static CameraSource running;

    private final Detector<?> detector;
    private String flashMode;
    private float zoom = 1f;
    private GraphicOverlay overlay;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public static class Builder {
        private final Detector<?> detector;
        private String flashMode;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) { return this; }

        public Builder setRequestedPreviewSize(int width, int height) { return this; }

        public Builder setRequestedFps(float fps) { return this; }

        public Builder setFocusMode(String mode) { return this; }

        public Builder setFlashMode(String mode) {
            flashMode = mode;
            return this;
        }

        public CameraSource build() {
            CameraSource source = new CameraSource(detector);
            source.flashMode = flashMode;
            return source;
        }
    }

    void start(GraphicOverlay overlay) {
        this.overlay = overlay;
        running = this;
    }

    public void stop() {
        if (running == this) {
            running = null;
        }
    }

    public void release() {
        stop();
        detector.release();
    }

    public void setFlashMode(String mode) { flashMode = mode; }

    public String getFlashMode() { return flashMode; }

    public void zoom(float scale) { zoom *= scale; }

    /**
     * Puts a barcode with the given value in front of the running camera.
     */
    @SuppressWarnings("unchecked")
    public static boolean present(String rawValue) {
        CameraSource source = running;
        if (source == null || source.overlay == null) {
            return false;
        }
        Barcode barcode = new Barcode();
        barcode.rawValue = rawValue;
        barcode.displayValue = rawValue;
        // where the code lies in the preview, as a detector reports it: its four corners
        barcode.cornerPoints = new Point[] {new Point(100, 100), new Point(300, 100), new Point(300, 300), new Point(100, 300)};
        BarcodeGraphic graphic = new BarcodeGraphic(source.overlay);
        graphic.updateItem(barcode);
        source.overlay.clear();
        source.overlay.add(graphic);
        return true;
    }
}
