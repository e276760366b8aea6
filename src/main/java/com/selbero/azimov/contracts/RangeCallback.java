/*
 * Reports a new range as two long bounds, minDate then maxDate.
 */
package com.selbero.azimov.contracts;

public interface RangeCallback {
    void onRangeChanged(long minDate, long maxDate);
}
