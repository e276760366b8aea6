package com.selbero.azimov.services;

import kotlin.z.c.l_2;

public final class SyncInitializer implements l_2 {
    public static final SyncInitializer INSTANCE = new SyncInitializer();

    private SyncInitializer() {
    }

    @Override
    public final Object b(Object obj) {
        // The cast throws unless obj is a LoginEvent. The same event is returned unchanged.
        LoginEvent loginEvent = (LoginEvent) obj;
        SyncLoginRequest.handleLoginEvent(loginEvent);
        return loginEvent;
    }
}
