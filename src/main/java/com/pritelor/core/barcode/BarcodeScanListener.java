package com.pritelor.core.barcode;

/**
 * Told of each barcode scanned by the fragment of a {@link BarcodeReader}.
 */
public interface BarcodeScanListener {
    void onBarcodeScanned(BarcodeResult result);
}
