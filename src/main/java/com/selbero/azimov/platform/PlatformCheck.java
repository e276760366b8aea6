package com.selbero.azimov.platform;

import android.os.Build;

/**
 * Whether the device supports the modern row style (Lollipop and later).
 */
public class PlatformCheck {
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
