package com.selbero.azimov.services;

import kotlin.jvm.functions.Function1;

public final class SettingsInitializer implements Function1 {
    public static final SettingsInitializer INSTANCE = new SettingsInitializer();

    private SettingsInitializer() {
    }

    @Override
    public final Object invoke(Object event) {
        // The cast throws unless event is a LogoutEvent. The same event is returned unchanged.
        LogoutEvent logoutEvent = (LogoutEvent) event;
        AttendeeApi.handleLogoutEvent(logoutEvent);
        return logoutEvent;
    }
}
