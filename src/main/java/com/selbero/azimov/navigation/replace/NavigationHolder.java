/*
 * Immutable holder whose getter returns the NavigationRequest given to its constructor.
 */
package com.selbero.azimov.navigation.replace;

import com.selbero.azimov.events.NavigationRequest;

public class NavigationHolder {
    private final NavigationRequest navigation;

    public NavigationHolder(NavigationRequest navigationRequest) {
        navigation = navigationRequest;
    }

    public NavigationRequest getNavigation() {
        return navigation;
    }

}
