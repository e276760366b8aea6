package app.core.component.logging;

import android.util.Log;

import timber.log.Timber;

/**
 * The log tree of release builds in debug mode: warnings and errors only.
 */
public class ReleaseTree extends Timber.Tree {

    @Override
    protected boolean isLoggable(String tag, int priority) {
        return priority >= Log.WARN;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Log.println(priority, tag != null ? tag : "App", t != null ? message + "\n" + Log.getStackTraceString(t) : message);
    }
}
