/*
 * Single-method callback that receives one int, so a lambda fits it.
 */
package com.selbero.azimov.contracts;

public interface IntCallback {
    void accept(int value);
}
