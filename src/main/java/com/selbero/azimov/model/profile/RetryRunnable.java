/*
 * Finishes a tap after login: it navigates unless requireLogin starts a registration step, which
 * then navigates itself.
 */
package com.selbero.azimov.model.profile;

class RetryRunnable implements Runnable {
    final ProfileLoginCallback callback;

    RetryRunnable(ProfileLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!callback.profileItem.requireLogin(callback.activity)) {
            callback.profileItem.navigate();
        }
    }
}
