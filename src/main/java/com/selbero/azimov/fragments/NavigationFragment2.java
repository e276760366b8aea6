package com.selbero.azimov.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.settings.AppSettings;

/**
 * Base class for fragments
 */
public abstract class NavigationFragment2 extends Fragment implements ScreenHost {

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // prepare arguments
        onPrepareArguments(savedInstanceState);

        // register on the bus if required
        if (tracksOnCreate()) {
            // Registration here and unregistration in onDestroyView use the same check, so tracksOnCreate
            // must return the same value for the fragment's whole lifetime.
            MainThreadBus.register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tracksOnCreate()) {
            MainThreadBus.unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tracksOnResume()) {
            MainThreadBus.unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // register on the bus if required
        if (tracksOnResume()) {
            // This pairs with the unregister in onPause, so tracksOnResume must not change while the
            // fragment is resumed.
            MainThreadBus.register(this);
        }
    }

    /**
     * <p>Gets the Navigation attached to this fragment</p>
     *
     * @return the navigation, or null
     */
    public NavigationRequest getNavigation() {
        final Bundle args = getArguments();
        if (args != null) {
            // The request comes from the "navigation" Uri argument, and a new NavigationRequest is
            // built on every call.
            final Uri navigationUri = args.getParcelable("navigation");
            if (navigationUri != null) {
                return new NavigationRequest(navigationUri);
            }
        }
        return null;
    }

    @Override
    public androidx.fragment.app.FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public NavigationRequest getPresenter() {
        return getNavigation();
    }

    /**
     * <p>Handles preparing arguments</p>
     *
     * @param savedInstanceState the saved instance state
     */
    protected void onPrepareArguments(Bundle savedInstanceState) {
    }

    /**
     * Registers on the event bus from creation
     *
     * @return true to register while created, default is false
     */
    public boolean tracksOnCreate() {
        return false;
    }

    /**
     * Registers on the event bus while resumed
     *
     * @return true to register while resumed, default is false
     */
    public boolean tracksOnResume() {
        return false;
    }

    @Override
    public void onViewCreated(final android.view.View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // handle custom navigation root backgrounds
        if (usesCustomToolbar()) {
            // The themed background is applied only when usesCustomToolbar returns true.
            final View root = getView();
            ThemeUtils.DrawableBuilder drawableBuilder = ThemeUtils.DrawableBuilder.from(getActivity());
            drawableBuilder.setColorRes(R.color.background);
            ViewUtils.setBackground(root, drawableBuilder.build());
        }
    }

    /**
     * <p>Overridable method to determine if the fragment root gets the
     * themed background</p>
     *
     * @return true to apply the background, default is false
     */
    protected boolean usesCustomToolbar() {
        return false;
    }

    @Override
    public void setCallback(AppSettings callback) {
    }

    @Override
    public AppSettings getCallback() {
        return AppSettings.INDEPENDENT;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public CharSequence getTitle() {
        // Needs a "navigation" argument. Without one, getNavigation returns null and this throws
        // NullPointerException.
        return getNavigation().getTitle();
    }

    @Override
    public Context getAppContext() {
        if (getActivity() != null) {
            return getActivity().getApplicationContext();
        }
        // With no activity, the application context comes from Controller.
        return Controller.getInstance().getApplicationContext();
    }
}
