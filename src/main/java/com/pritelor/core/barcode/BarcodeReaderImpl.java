package com.pritelor.core.barcode;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.fragments.BarcodeScannerFragment;

/**
 * Scans with the camera scanner fragment and hands each barcode to the listener.
 */
public class BarcodeReaderImpl implements BarcodeReader {

    @Override
    public Fragment createScannerFragment(BarcodeScanListener listener) {
        BarcodeScannerFragment fragment = new BarcodeScannerFragment();
        fragment.setBarcodeListener(listener::onBarcodeScanned);
        return fragment;
    }
}
