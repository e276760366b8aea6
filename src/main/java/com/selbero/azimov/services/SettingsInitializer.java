package com.selbero.azimov.services;

import kotlin.z.c.l_2;

public final class SettingsInitializer implements l_2 {
    public static final SettingsInitializer INSTANCE = new SettingsInitializer();

    private SettingsInitializer() {
    }

    @Override
    public final Object b(Object obj) {
        // The cast throws unless obj is a LogoutEvent. The same event is returned unchanged.
        LogoutEvent logoutEvent = (LogoutEvent) obj;
        AttendeeApi.handleLogoutEvent(logoutEvent);
        return logoutEvent;
    }
}
