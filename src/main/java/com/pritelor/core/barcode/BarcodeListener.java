package com.pritelor.core.barcode;

/**
 * Told of each barcode the scanner reads.
 */
public interface BarcodeListener {
    void onBarcodeRead(BarcodeResult barcode);
}
