/*
 * Holds everything the login dialog's button needs and forwards each click to the auth service,
 * which performs the login. The listener keeps no state of its own beyond these references, which
 * are set once at construction.
 */
package com.selbero.azimov.services;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.contracts.BooleanCallback;

/**
 * The login button of the login dialog: submits the typed account and password.
 */
class LoginClickListener implements View.OnClickListener {

    private final BaseAuthService service;
    private final FragmentActivity activity;
    private final View view;
    private final TextInputLayout accountEditLayout;
    private final TextInputLayout passwordEditLayout;
    private final BooleanCallback callback;

    LoginClickListener(BaseAuthService service, FragmentActivity activity, View view,
                       TextInputLayout accountEditLayout, TextInputLayout passwordEditLayout,
                       BooleanCallback callback) {
        this.service = service;
        this.activity = activity;
        this.view = view;
        this.accountEditLayout = accountEditLayout;
        this.passwordEditLayout = passwordEditLayout;
        this.callback = callback;
    }

    @Override
    public void onClick(View btnView) {
        // The clicked button arrives as btnView and is passed alongside the dialog view captured
        // at construction, so the service receives both.
        service.onLoginButtonClick(activity, view, accountEditLayout, passwordEditLayout, callback, btnView);
    }
}
