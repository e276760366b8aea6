package com.selbero.azimov.contracts;

import android.content.res.Configuration;
import android.view.MenuItem;

import androidx.annotation.NonNull;

/**
 * an interface for the host (an activity or a fragment) of the toolbar.
 *
 */
public interface ToolbarHost extends Lifecycle {
    void setDismissListener(@NonNull final DismissListener listener);

    interface DismissListener {
        void onDismiss();
    }

    void onConfigurationChanged(final Configuration newConfig);

    void closeMenu();

    boolean handleMenuItem(final MenuItem item);

    boolean handleNavigation(final int position);

    void updateMenu();
}
