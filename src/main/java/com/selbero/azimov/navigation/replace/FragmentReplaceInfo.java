/*
 * Carries one fragment swap: the fragment, its AppSettings type, the NavigationRequest behind it
 * if there is one, and flags for refresh and interception. One constructor takes a ready fragment
 * and a type. The other asks a NavigationRequest to create the fragment and then hands the request
 * to that fragment as an argument.
 */
package com.selbero.azimov.navigation.replace;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.settings.AppSettings;

public class FragmentReplaceInfo {
    /**
     * Stays INDEPENDENT unless a constructor or setFragment replaces it.
     */
    private AppSettings type = AppSettings.INDEPENDENT;
    private NavigationRequest navigation;
    protected Fragment fragment;
    private boolean refreshNeeded = true;
    private boolean interceptable = true;

    /**
     * The given type is kept only when it is non-null and the fragment is not a ScreenHost;
     * otherwise type stays INDEPENDENT. With this constructor, navigation stays null.
     */
    public FragmentReplaceInfo(Fragment fragment2, AppSettings callbackInterface) {
        if (callbackInterface != null && !(fragment2 instanceof ScreenHost)) {
            type = callbackInterface;
        }

        fragment = fragment2;
    }

    private void setFragment(Fragment fragment) {
        this.fragment = fragment;

        // A ScreenHost fragment supplies its own callback as the type.
        if (fragment instanceof ScreenHost) {
            type = ((ScreenHost) fragment).getCallback();
        }
    }

    public void requestRefresh() {
        refreshNeeded = true;
    }

    public FragmentReplaceInfo(NavigationRequest navigationRequest) {
        if (navigationRequest.isAnimated()) {
            setAnimated(false);
        }

        setFragment(navigationRequest.createFragment());

        // The request is stored under the key "navigation" so the created fragment can read it
        // back from its arguments.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("navigation", navigationRequest.toParcelable());

        // createFragment may return null for a path with no fragment. In that case only a debug
        // line is logged and getFragment returns null.
        if (fragment != null) {
            fragment.setArguments(bundle);
        } else {
            LogUtil.logDebug("ReplaceInfo", "No Fragment Found For Path");
        }

        navigation = navigationRequest;
    }

    public void setAnimated(boolean b) {
    }

    public AppSettings getType() {
        return type;
    }

    public NavigationRequest getNavigation() {
        return navigation;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public boolean isInterceptable() {
        return interceptable;
    }

    /**
     * This is one-way; nothing shown sets interceptable back to true.
     */
    public void disableInterceptable() {
        interceptable = false;
    }

    public boolean isRefreshNeeded() {
        return refreshNeeded;
    }

}
