package com.selbero.azimov.agenda;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ThemeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The image cache: files of downloaded (or packaged) images in the cache directory, one per url,
 * and drawables kept in memory by key.
 */
public final class Callbacks {

    /** Called with a loaded image (the default picture when isDefault). */
    public interface ImageCallback {
        void onImageLoaded(String source, Bitmap bitmap, boolean isDefault);
    }

    private static final Callbacks instance = new Callbacks();

    private static final Map<String, Drawable.ConstantState> drawables = new ConcurrentHashMap<>();

    private Callbacks() {
    }

    public static Callbacks getInstance() {
        return instance;
    }

    public static Callbacks instance() {
        return instance;
    }

    private File directory() {
        File dir = new File(Controller.getAppContext().getCacheDir(), "images");
        dir.mkdirs();
        return dir;
    }

    /** The cache file of the url or name. */
    public File cacheFile(String key) {
        return new File(directory(), Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    public boolean isCached(String key) {
        return key != null && cacheFile(key).exists();
    }

    /** Keeps the stream's image under the key. */
    public void store(String key, InputStream in) throws IOException {
        File file = cacheFile(key);
        File part = new File(file.getPath() + ".part");
        try (InputStream input = in; OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("Can't store " + key);
        }
    }

    /** Forgets every cached image. */
    public void reset() {
        File[] files = directory().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        drawables.clear();
    }

    public static Drawable getCachedDrawable(String key) {
        Drawable.ConstantState state = key != null ? drawables.get(key) : null;
        return state != null ? state.newDrawable() : null;
    }

    public static void putCachedDrawable(String key, Drawable drawable) {
        if (key != null && drawable != null && drawable.getConstantState() != null) {
            drawables.put(key, drawable.getConstantState());
        }
    }

    /** The theme's drawable of that name, else the default one. */
    public static Drawable getOverrideDrawable(String name, Supplier<Drawable> defaultDrawable) {
        Drawable drawable = ThemeUtils.getDrawable(name, false);
        return drawable != null ? drawable : defaultDrawable.get();
    }
}
