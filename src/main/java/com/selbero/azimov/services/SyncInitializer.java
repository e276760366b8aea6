package com.selbero.azimov.services;

import kotlin.jvm.functions.Function1;

public final class SyncInitializer implements Function1 {
    public static final SyncInitializer INSTANCE = new SyncInitializer();

    private SyncInitializer() {
    }

    @Override
    public final Object invoke(Object obj) {
        // The cast throws unless obj is a LoginEvent. The same event is returned unchanged.
        LoginEvent loginEvent = (LoginEvent) obj;
        SyncLoginRequest.handleLoginEvent(loginEvent);
        return loginEvent;
    }
}
