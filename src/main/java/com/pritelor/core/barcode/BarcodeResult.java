package com.pritelor.core.barcode;

/**
 * One scanned barcode: its text.
 */
public class BarcodeResult {

    private final String code;

    public BarcodeResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
