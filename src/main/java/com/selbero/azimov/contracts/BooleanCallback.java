package com.selbero.azimov.contracts;

/**
 * A boolean callback used in various places.
 *
 */
public interface BooleanCallback
{
    /**
     * The callback event handler dispatches the result of an asynchronous operation.
     *
     * @param result       {@code true} if the operation succeeded, {@code false} otherwise.
     */
    void onResult(final Boolean result);
}
