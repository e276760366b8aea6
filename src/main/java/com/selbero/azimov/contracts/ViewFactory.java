/*
 * Builds a view for a position inside a non-null parent, and supplies a placeholder view.
 */
package com.selbero.azimov.contracts;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public interface ViewFactory
{
    View createView(final int position, @NonNull final ViewGroup root);

    View getPlaceholderView();
}
