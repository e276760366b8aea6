package com.selbero.azimov.functional;

/**
 * Computes a boolean on demand (PrefsCache.getOrComputeBoolean runs it on a cache miss).
 */
public interface BooleanProvider {
    boolean run();
}
