package com.selbero.azimov.services;

import kotlin.jvm.functions.Function1;

public final class SettingsInitializer implements Function1 {
    public static final SettingsInitializer INSTANCE = new SettingsInitializer();

    private SettingsInitializer() {
    }

    @Override
    public final Object invoke(Object obj) {
        // The cast throws unless obj is a LogoutEvent. The same event is returned unchanged.
        LogoutEvent logoutEvent = (LogoutEvent) obj;
        AttendeeApi.handleLogoutEvent(logoutEvent);
        return logoutEvent;
    }
}
