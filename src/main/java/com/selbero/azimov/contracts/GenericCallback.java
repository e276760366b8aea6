package com.selbero.azimov.contracts;

/**
 * A boolean callback used in various places.
 *
 */
public interface GenericCallback<T>
{
    /**
     * The callback event handler dispatches the result of an asynchronous operation along with its data.
     *
     * @param result       {@code true} if the operation succeeded, {@code false} otherwise.
     * @param data         the result data.
     */
    void onResult(final Boolean result, final T data);
}
