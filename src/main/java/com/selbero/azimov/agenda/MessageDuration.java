/*
 * Ties each message duration to its Snackbar length constant; MessageBuilder passes that length to
 * Snackbar.make, and for a Toast treats anything but SHORT as long.
 */
package com.selbero.azimov.agenda;

import com.google.android.material.snackbar.Snackbar;

/**
 * How long a {@link MessageBuilder} message stays.
 */
public final class MessageDuration {

    private MessageDuration() {
    }

    public enum SnackbarDuration {
        SHORT(Snackbar.LENGTH_SHORT), LONG(Snackbar.LENGTH_LONG), INDEFINITE(Snackbar.LENGTH_INDEFINITE);

        final int length;

        SnackbarDuration(int length) {
            this.length = length;
        }
    }
}
