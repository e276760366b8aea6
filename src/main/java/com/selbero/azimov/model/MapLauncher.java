package com.selbero.azimov.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.agenda.ActionDispatcher;

/**
 * An item with an external action (HeaderSection shows its icon when available), and the helpers
 * that open event rows and links, videos and audio in outside apps.
 */
public interface MapLauncher {

    boolean isAvailable(Context context);

    void launch(FragmentActivity activity);

    /** Opens the event of a row (serial from its tag). */
    static void open(long serial) {
        ActionDispatcher.dispatch(new Event(serial));
    }

    static void showEventInfo(long serial) {
        open(serial);
    }

    static void open(Context context, String url) {
        view(context, Uri.parse(url), null);
    }

    /** A YouTube video id or link. */
    static void openYoutube(Context context, String value) {
        view(context, Uri.parse(value.contains("/") ? value : "https://www.youtube.com/watch?v=" + value), null);
    }

    static void launchVideo(Context context, String url) {
        view(context, Uri.parse(url), "video/*");
    }

    static void launchAudio(Context context, String url) {
        view(context, Uri.parse(url), "audio/*");
    }

    static void view(Context context, Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no app on the device handles it
        }
    }
}
