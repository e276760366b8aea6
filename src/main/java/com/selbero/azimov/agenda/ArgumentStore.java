package com.selbero.azimov.agenda;

import android.os.Bundle;

import com.selbero.azimov.events.NavigationRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment arguments kept per navigation request (by its uri); a later store for the same request
 * replaces the earlier one.
 */
public final class ArgumentStore {

    private static final Map<String, Bundle> ARGUMENTS = new HashMap<>();

    private ArgumentStore() {
    }

    public static synchronized void storeArguments(NavigationRequest request, Bundle args) {
        ARGUMENTS.put(String.valueOf(request.getUri()), args);
    }
}
