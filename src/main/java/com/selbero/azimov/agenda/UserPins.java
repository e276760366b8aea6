package com.selbero.azimov.agenda;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.model.PersistentStorage;

import java.util.Locale;

/**
 * The user's own map pins (MapBaseFragment), kept in PersistentStorage's user locations.
 */
public final class UserPins {

    private UserPins() {
    }

    /** @return the new pin's id, or -1 when it could not be stored */
    public static long savePin(Context context, String title, LatLng latLng, String icon) {
        PersistentStorage storage = new PersistentStorage();
        storage.open(context);
        long id = storage.addUserLocation(title, String.valueOf(latLng.latitude), String.valueOf(latLng.longitude), icon);
        storage.close();
        return id;
    }

    public static void deletePin(Context context, long id) {
        PersistentStorage storage = new PersistentStorage();
        storage.open(context);
        storage.removeUserLocation(id);
        storage.close();
    }

    /** Whether a custom map key names a single image (shown as is) rather than a tile archive. */
    public static boolean isImageKey(String key) {
        String path = key == null ? "" : android.net.Uri.parse(key).getPath();
        path = path == null ? "" : path.toLowerCase(Locale.US);
        return path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".gif") || path.endsWith(".webp");
    }
}
