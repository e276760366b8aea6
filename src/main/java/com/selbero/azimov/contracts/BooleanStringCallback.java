package com.selbero.azimov.contracts;

/**
 * A  boolean callback used in various places.
 *
 */
public interface BooleanStringCallback
{
    /**
     * The callback event handler dispatches the result of an asynchronous operation along with a possible message.
     *
     * @param result       {@code true} if the operation succeeded, {@code false} otherwise.
     * @param errorMessage if the operation failed this is the error message.
     */
    void onResult(final Boolean result, final String errorMessage);
}
