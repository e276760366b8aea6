/*
 * Raw RxJava Function used as the last map step of PermissionManager.request. It casts each value
 * to Boolean and passes it with the stored activity to onPermissionResult, which shows the denied
 * message on false and returns the value unchanged.
 */
package com.selbero.azimov.permission;

import android.app.Activity;

import io.reactivex.functions.Function;

public final class PermissionResultMapper implements Function {
    public final PermissionManager manager;
    public final Activity activity;

    public PermissionResultMapper(PermissionManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public final Object apply(Object granted) {
        return manager.onPermissionResult(activity, (Boolean) granted);
    }
}
