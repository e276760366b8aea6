/*
 * Loads a bitmap for a key, first by decoding bytes stored under that key in the key-value table
 * and then, if that gives nothing, from a drawable resource of the same name. The result is only
 * ever shrunk, never enlarged, so that it fits inside the requested width and height with its
 * aspect ratio kept.
 */
package app.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.ViewUtils;

public class BitmapLoader {

    private final Context context;
    private final KeyValueDbTable database;

    public BitmapLoader(Context context, KeyValueDbTable database) {
        this.context = context;
        this.database = database;
    }

    /**
     * Synchronized on the loader, so concurrent callers decode one at a time; returns null when
     * neither source yields a bitmap.
     */
    public synchronized Bitmap loadBitmap(String key, int width, int height) {
        Bitmap bitmap = null;

        // try in the database
        if (database != null && database.isOpen()) {
            // Any failure here, such as a missing key or bytes that cannot be read, is swallowed
            // so the resource lookup below still runs.
            try {
                byte[] imageBytes = database.getBytes(key);
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            } catch (Exception e) {
            }
        }

        // try resources
        if (bitmap == null) {
            int resId = ViewUtils.getResourceId("drawable", key);
            if (resId != 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            }
        }

        // scale as required
        if (bitmap != null) {
            int current_width = bitmap.getWidth();
            int current_height = bitmap.getHeight();
            // Images already within both limits are returned at their own size.
            if (current_width > width || current_height > height) {
                // Compares the width/height ratios by cross-multiplying in long, so large
                // dimensions cannot overflow the comparison.
                if ((long) current_width * height > (long) current_height * width) {
                    // Keeps the aspect ratio, and the tighter limit wins:
                    // 400x200 into 100x100 gives 100x50.
                    height = Math.max(1, (current_height * width) / current_width);
                } else {
                    // Taller images are bounded by height instead: 200x400 into 100x100 gives
                    // 50x100; Math.max keeps each side at least one pixel.
                    width = Math.max(1, (current_width * height) / current_height);
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        }

        return bitmap;
    }
}
