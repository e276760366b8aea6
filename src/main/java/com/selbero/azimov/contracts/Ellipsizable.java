/*
 * Pairs a view with a setter for its ellipsis size value.
 */
package com.selbero.azimov.contracts;

import android.view.View;

public interface Ellipsizable {
    View getView();

    void setEllipseSize(int actual);
}
