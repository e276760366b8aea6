/*
 * Static wrappers over Timber that apply an optional tag and pick the overload with or without a
 * Throwable. There is also a one-time setup that chooses which Timber tree to plant from a
 * resource flag, a feature toggle and the debug setting. Timber drops messages while no tree is
 * planted.
 */
package com.selbero.azimov.agenda;

import android.annotation.SuppressLint;
import android.util.Log;

import com.selbero.azimov.Controller;
import com.selbero.azimov.PreferenceKeys;

import app.core.component.logging.ReleaseTree;
import app.component.shortcut.DebugSettings;
import timber.log.Timber;

import java.util.concurrent.atomic.AtomicBoolean;

public class LogUtil {
    /**
     * Marks initLogging as done; getAndSet makes the check and the marking one atomic step across
     * threads.
     */
    private static final AtomicBoolean loggingInitialized = new AtomicBoolean(false);

    public static void logVerbose(String tag, String message) {
        logVerboseWithError(tag, message, null);
    }

    public static void logVerboseWithError(String tag, String message, Throwable t) {
        // With a null tag, Timber.tag is skipped and the tree's own default tag applies.
        if (tag != null) {
            // Timber.tag applies only to the next logging call on this thread, so it must come
            // right before the log call.
            Timber.tag(tag);
        }

        if (t == null) {
            Timber.v(message);
        } else {
            Timber.v(t, message);
        }
    }

    public static void logDebug(String tag, String message) {
        logDebugWithError(tag, message, null);
    }

    public static void logDebugWithError(String tag, String message, Throwable t) {
        // The tag is passed on without the null check that the verbose and info variants make.
        Timber.tag(tag);

        if (t == null) {
            Timber.d(message);
        } else {
            Timber.d(t, message);
        }
    }

    public static void logInfo(String tag, String message) {
        logInfoWithError(tag, message, null);
    }

    public static void logInfoWithError(String tag, String message, Throwable t) {
        if (tag != null) {
            Timber.tag(tag);
        }

        if (t == null) {
            Timber.i(message);
        } else {
            Timber.i(t, message);
        }
    }

    /**
     * Initializes logging; may only be called once.
     *
     * @param controller The application's controller instance; used to retrieve logging preference.
     */
    @SuppressLint("LogNotTimber")
    public static void initLogging(Controller controller) {
        // The flag is set before any setup work, so a second call throws even if the first one
        // failed.
        if (loggingInitialized.getAndSet(true)) {
            throw new AssertionError("Logging already initialized");
        }

        try {
            // Check if logging is enabled in configuration
            if (controller.getResources().getBoolean(PreferenceKeys.loggingEnabledRes)) {
                // The feature toggle takes precedence with a DebugTree; otherwise debug mode
                // plants a ReleaseTree; otherwise every tree is removed. With the resource flag
                // false, nothing is planted or removed.
                if (FeatureToggle.isEnabled()) {
                    Timber.plant(new Timber.DebugTree());
                } else if (DebugSettings.getInstance().getDebugMode()) {
                    Timber.plant(new ReleaseTree());
                } else {
                    Timber.uprootAll();
                }
            }
        } catch (Exception e) {
            // Android's Log is used directly because no Timber tree may be planted yet; the uproot
            // that follows leaves Timber silent.
            Log.e("Log", "Failed to initialize logging: " + e.getMessage());
            Timber.uprootAll();
        }
    }

    public static void logTaggedWarning(String tag, String message) {
        Timber.tag(tag).w(message);
    }

    public static void logTaggedError(String tag, String error) {
        logTaggedErrorWithThrowable(tag, error, null);
    }

    public static void logTaggedErrorWithThrowable(String tag, String error, Throwable t) {
        if (t == null) {
            Timber.tag(tag).e(error);
        } else {
            Timber.tag(tag).e(t, error);
        }
    }
}
