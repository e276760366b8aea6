/*
 * Adds no methods to Lifecycle, so every callback keeps its Lifecycle default.
 */
package com.selbero.azimov.contracts;

public interface LifecycleObserver extends Lifecycle
{
}
