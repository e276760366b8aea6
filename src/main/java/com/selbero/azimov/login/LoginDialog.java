package com.selbero.azimov.login;

import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.events.NavigationRequest;

/**
 * Result of the pre-login flow started from the roles tile: once it succeeds the roles page opens
 * (on the main thread); a null or false result leaves the tile idle.
 */
public class LoginDialog implements BooleanCallback {

    @Override
    public void onResult(final Boolean result) {
        if (result != null && result) {
            UiUtils.runOnMainThread(() -> ActionDispatcher.post(NavigationRequest.fromPath("/roles")));
        }
    }
}
