package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.selbero.azimov.Controller;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.settings.AppSettings;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.mainthread.MainThreadBus;

/**
 * Root fragment class for handling basic screen operations
 *
 */
public class NavigationFragment extends androidx.fragment.app.DialogFragment implements ScreenHost
{
    protected boolean resumed = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // super runs first; then arguments are read, state is restored and the bus is joined, in
        // that order.
        super.onActivityCreated(savedInstanceState);

        // read any arguments
        readArguments(getArguments());

        // call restore
        onRestoreState(savedInstanceState);

        // register app event bus
        if(shouldTrackStart()) {
            // This is paired with the unregister in onDestroyView under the same check, so shouldTrackStart
            // must return the same value at both points.
            MainThreadBus.register(this);
        }
    }

    @Override
    public androidx.fragment.app.FragmentActivity getHostActivity()
    {
        return getActivity();
    }

    /**
     * Read any arguments
     *
     * @param arguments the argument
     */
    public void readArguments(Bundle arguments)
    {

    }

    /**
     * Called to restore the page state
     *
     * @param savedInstanceState the saved instance state
     */
    protected void onRestoreState(Bundle savedInstanceState)
    {
        // nothing to restore
    }

    @Override
    public boolean isChecked()
    {
        return false;
    }

    @Override
    public void setCallback(AppSettings callback)
    {
        // do nothing
    }

    @Override
    public AppSettings getCallback()
    {
        return AppSettings.INDEPENDENT;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // unregister app event bus
        if(shouldTrackStart()) {
            MainThreadBus.unregister(this);
        }
    }

    /**
     * Should the fragment stay registered on the app event bus from creation on
     *
     * @return true if app event bus events should be received from creation on
     */
    public boolean shouldTrackStart()
    {
        // Both tracking hooks default to false, so a fragment joins the bus only if a subclass
        // overrides one.
        return false;
    }

    /**
     * Should the fragment be registered on the app event bus only while resumed
     *
     * @return true if app event bus events should be received while resumed
     */
    public boolean shouldTrackResume()
    {
        return false;
    }

    @Override
    public NavigationRequest getPresenter()
    {
        return getNavigationTarget();
    }

    @Override
    public CharSequence getTitle()
    {
        return getNavigationTarget().getTitle();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        resumed = true;

        // unregister app event bus
        if(shouldTrackResume()) {
            MainThreadBus.unregister(this);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        resumed = false;

        // register app event bus
        if(shouldTrackResume()) {
            // This is paired with the unregister in onPause under the same check, so shouldTrackResume
            // must not change while the fragment lives.
            MainThreadBus.register(this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder;
        // The custom dialog is built only when both "title" and "message" are present; otherwise
        // the superclass dialog is used.
        if(getArguments() != null && getArguments().containsKey("title") && getArguments().containsKey("message")) {
            final String title = getArguments().getString("title");
            final String message = getArguments().getString("message");
            builder = new AlertDialog.Builder(getActivity()).
                setTitle(title).setMessage(message);

            return builder.create();
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public Context getAppContext()
    {
        if(getActivity() != null) {
            return getActivity().getApplicationContext();
        }

        // When getActivity() returns null, the Controller's application context is used instead.
        return Controller.getInstance().getApplicationContext();
    }

    /**
     * Refresh the menu
     */
    public void refreshMenu()
    {
        if(getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Get the navigation target
     *
     * @return the navigation target
     */
    protected NavigationRequest getNavigationTarget()
    {
        final Bundle args = getArguments();

        // Returns null when the bundle or the "navigation" Uri is missing. getTitle() calls
        // through the result, so a screen using the default title needs that Uri.
        if(args != null) {
            final Uri uri = args.getParcelable("navigation");

            if(uri != null) {
                return new NavigationRequest(uri);
            }
        }

        return null;
    }

    public boolean isInDetailPane()
    {
        return getDialog() != null;
    }
}
