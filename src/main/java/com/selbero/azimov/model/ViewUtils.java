package com.selbero.azimov.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resources looked up by name (ids cached) and small view helpers.
 */
public final class ViewUtils {

    /** "type/name" -> resource id (0 when the app has none) */
    public static final Map<String, Integer> cache = new ConcurrentHashMap<>();

    private static final int FADE_MILLIS = 300;

    private ViewUtils() {
    }

    /** The id of the app's resource of this type and name, or 0. */
    public static int getResourceId(String type, String name) {
        if (name == null) {
            return 0;
        }
        String key = type + "/" + name;
        Integer id = cache.get(key);
        if (id == null) {
            Context context = Controller.getAppContext();
            id = context.getResources().getIdentifier(name, type, context.getPackageName());
            cache.put(key, id);
        }
        return id;
    }

    public static int getIdentifier(String type, String name) {
        return getResourceId(type, name);
    }

    /** The app's string of this name, or null. */
    public static String getString(String name) {
        int id = getResourceId("string", name);
        return id != 0 ? Controller.getAppContext().getString(id) : null;
    }

    public static String getStringByKey(String name) {
        return getString(name);
    }

    /** The app's drawable of this name, or null. */
    public static Drawable getDrawableByName(Context context, String name) {
        int id = getResourceId("drawable", name);
        return id != 0 ? ContextCompat.getDrawable(context, id) : null;
    }

    public static Drawable getDrawable(Context context, String name) {
        return getDrawableByName(context, name);
    }

    public static Drawable getIconDrawable(Context context, String name) {
        return getDrawableByName(context, name);
    }

    /** A drawable of the assets at this path, or null. */
    public static Drawable loadAssetDrawable(Context context, String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(path)) {
            return Drawable.createFromStream(in, path);
        } catch (IOException e) {
            return null;
        }
    }

    /** The drawable of this name: a drawable resource, else an asset. */
    public static Drawable loadDrawable(Context context, String name) {
        Drawable drawable = getDrawableByName(context, name);
        return drawable != null ? drawable : loadAssetDrawable(context, name);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void applyBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** The image of an ImageView, else the background. */
    public static void applyDrawable(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public static void setEndDrawable(TextView view, Drawable drawable) {
        Drawable[] drawables = view.getCompoundDrawablesRelative();
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
    }

    /** Shows the drawable, cross-fading from the image shown now. */
    public static void fadeInto(ImageView view, Drawable drawable) {
        Drawable current = view.getDrawable();
        if (current instanceof TransitionDrawable) {
            TransitionDrawable previous = (TransitionDrawable) current;
            current = previous.getDrawable(previous.getNumberOfLayers() - 1);
        }
        if (current == null) {
            view.setImageDrawable(drawable);
            return;
        }
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{current, drawable});
        transition.setCrossFadeEnabled(true);
        view.setImageDrawable(transition);
        transition.startTransition(FADE_MILLIS);
    }

    /** The width of the seek bar's thumb in pixels. */
    public static int getThumbWidth(Context context, SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        return thumb != null ? thumb.getIntrinsicWidth() : 0;
    }
}
