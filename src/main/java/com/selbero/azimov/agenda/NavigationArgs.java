package com.selbero.azimov.agenda;

import android.net.Uri;
import android.os.Bundle;

import com.selbero.azimov.events.NavigationRequest;

/**
 * The navigation request in a fragment's arguments or an intent's extras ("navigation", its Uri).
 */
public final class NavigationArgs {

    public static final String KEY = "navigation";

    private NavigationArgs() {
    }

    public static void putRequest(NavigationRequest request, Bundle bundle) {
        bundle.putParcelable(KEY, request.toParcelable());
    }

    /** The request in the bundle, or null. */
    public static NavigationRequest fromBundle(Bundle bundle) {
        Uri uri = bundle != null ? bundle.getParcelable(KEY) : null;
        return uri != null ? new NavigationRequest(uri) : null;
    }
}
