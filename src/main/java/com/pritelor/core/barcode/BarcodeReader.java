package com.pritelor.core.barcode;

import androidx.fragment.app.Fragment;

/**
 * Makes the fragment that scans barcodes.
 */
public interface BarcodeReader {
    Fragment createScannerFragment(BarcodeScanListener listener);
}
