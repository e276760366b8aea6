package com.selbero.azimov.services;

import kotlin.jvm.functions.Function1;

public final class SyncInitializer implements Function1 {
    public static final SyncInitializer INSTANCE = new SyncInitializer();

    private SyncInitializer() {
    }

    @Override
    public final Object invoke(Object event) {
        // The cast throws unless event is a LoginEvent. The same event is returned unchanged.
        LoginEvent loginEvent = (LoginEvent) event;
        SyncLoginRequest.handleLoginEvent(loginEvent);
        return loginEvent;
    }
}
