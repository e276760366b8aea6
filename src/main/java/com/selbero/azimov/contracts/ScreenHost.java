package com.selbero.azimov.contracts;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.settings.AppSettings;
import com.selbero.azimov.events.NavigationRequest;

/**
 * A screen shown by a host.
 *
 */
public interface ScreenHost
{
    @NonNull
    FragmentActivity getHostActivity();

    /**
     * Check whether this screen is checked.
     *
     * @return {@code true} if it is checked {@code false} otherwise.
     */
    boolean isChecked();

    /**
     * Get the presenter.
     *
     * @return the presenter {@link NavigationRequest}.
     */
    @NonNull
    NavigationRequest getPresenter();

    @NonNull
    default NavigationRequest getRequest() {
        return getPresenter();
    }

    default NavigationRequest getNavigationRequest() {
        return getPresenter();
    }

    /**
     * Get the title for the screen.
     *
     * @return the title for the screen.
     */
    CharSequence getTitle();

    /**
     * Set a new callback.
     *
     * @param callback the callback to set.
     */
    void setCallback(final AppSettings callback);

    /**
     * Get the callback.
     *
     * @return the callback.
     */
    AppSettings getCallback();

    /**
     * Get the host context.
     *
     * @return a reference to the context.
     */
    @NonNull
    Context getAppContext();
}
