/*
 * Resolves themed colours, drawables, numbers and flags. Each lookup tries a named setting from
 * Settings first, then falls back to app resources. A resource id serves two purposes: its entry
 * name (nameOf) is the setting key, and its value, read according to its resource type (typeOf),
 * is the default. Drawables can also come from image files that downloadThemeFiles saves under
 * files/theme. Their decoded state is cached in a shared map, which resetCache clears after each
 * download. The Builder subclasses collect a setting name, an optional discriminator and a default
 * resource, and their build methods apply the order: explicit value, setting, resource, fallback.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.services.AppExecutors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import android.database.Cursor;

import java.util.function.Consumer;

/**
 * The app's theme: colours, drawables, sizes and flags named by theme settings (the settings of
 * the event database, see {@link Settings}) with the app's resources as defaults. A resource id
 * given to a lookup is read by its type: a string resource holds the name of the theme setting,
 * a colour / drawable / dimen / integer / attr resource is the default itself. Theme images
 * named by the database (table theme_files: name, url) are downloaded into the files directory
 * (theme/) and found by name like drawable resources.
 */
public final class ThemeUtils {

    /**
     * Log tag for failed theme file downloads.
     */
    private static final String TAG = "ThemeUtils";

    /** name -> resolved drawable of a theme file */
    private static final Map<String, Drawable.ConstantState> drawables = Collections.synchronizedMap(new HashMap<>());

    private ThemeUtils() {
    }

    // ---- settings and resources

    private static Context app() {
        return Controller.getAppContext();
    }

    /** The theme setting, or null. */
    private static String setting(String name) {
        // A resource with no name (id 0 or unknown) never reaches Settings.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String value = Settings.getString(name, null);
        // An empty stored value counts as absent, so callers fall back to their defaults.
        return TextUtils.isEmpty(value) ? null : value;
    }

    private static String setting(String name, String discriminator) {
        // With name "bg" and discriminator "dark", "bg_dark" is tried first, then "bg". An empty
        // discriminator goes straight to "bg".
        String value = TextUtils.isEmpty(discriminator) ? null : setting(name + "_" + discriminator);
        return value != null ? value : setting(name);
    }

    private static String typeOf(Context context, int resId) {
        try {
            // Id 0 gives null without touching Resources, and an id the app does not have gives
            // null instead of throwing.
            return resId != 0 ? context.getResources().getResourceTypeName(resId) : null;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The theme setting of a resource: the resource's name. */
    private static String nameOf(Context context, int resId) {
        try {
            // Only the entry part of the name is returned, without package or type, so a colour
            // and a dimen with the same entry name share one setting key.
            return resId != 0 ? context.getResources().getResourceEntryName(resId) : null;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static int identifier(Context context, String name, String type) {
        // getIdentifier gives 0 when no resource of that name and type exists; an empty name skips
        // the call.
        return TextUtils.isEmpty(name) ? 0
                : context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static Integer getColorValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a few colour names. Surrounding
            // spaces are trimmed, and text it rejects gives null instead of an exception.
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The colour of a colour / attr / string ("#rrggbb") resource. */
    private static Integer resourceColor(Context context, int resId) {
        String type = typeOf(context, resId);
        if ("color".equals(type)) {
            return ContextCompat.getColor(context, resId);
        }
        if ("string".equals(type)) {
            // The text of a string resource is parsed as a colour value.
            return getColorValue(context.getString(resId));
        }
        if ("attr".equals(type)) {
            TypedValue value = new TypedValue();
            if (context.getTheme().resolveAttribute(resId, value, true)) {
                // The attribute is resolved with references followed. If it lands on a colour
                // resource, ContextCompat reads it (for a colour state list, its default colour);
                // otherwise the raw data word is used as the colour.
                return value.resourceId != 0 && "color".equals(typeOf(context, value.resourceId))
                        ? Integer.valueOf(ContextCompat.getColor(context, value.resourceId)) : Integer.valueOf(value.data);
            }
        }
        // Other types (drawable, dimen, id 0) have no colour.
        return null;
    }

    /** A colour by id: the theme setting of the resource's name, else the resource. */
    private static Integer color(Context context, int resId) {
        // A parsable setting wins; an absent or unparsable one falls back to the resource.
        Integer color = getColorValue(setting(nameOf(context, resId)));
        return color != null ? color : resourceColor(context, resId);
    }

    /** A colour by setting name; with fallback, the colour resource of that name. */
    public static Integer findColor(Context context, String name, boolean fallback) {
        Integer color = getColorValue(setting(name));
        // Without fallback, null means no usable setting. With fallback, a colour resource whose
        // entry name equals the setting name is tried.
        return color == null && fallback ? resourceColor(context, identifier(context, name, "color")) : color;
    }

    public static String colorKey(int resId) {
        return nameOf(app(), resId);
    }

    public static int getColor(Context context, int resId) {
        Integer color = color(context, resId);
        // With neither a setting nor a resource colour the result is 0 (TRANSPARENT), unlike
        // getThemeColor(String) below, which gives BLACK.
        return color != null ? color : Color.TRANSPARENT;
    }

    public static int getThemeColor(Context context, int resId) {
        // This and the next two methods delegate to getColor unchanged.
        return getColor(context, resId);
    }

    public static int getThemedColor(Context context, int resId) {
        return getColor(context, resId);
    }

    public static int resolveColor(Context context, int resId) {
        return getColor(context, resId);
    }

    public static int getThemeColor(Context context, String name, boolean fallback) {
        Integer color = findColor(context, name, fallback);
        // No colour found gives opaque black.
        return color != null ? color : Color.BLACK;
    }

    public static Integer resolveColor(Context context, String name, boolean fallback) {
        return findColor(context, name, fallback);
    }

    public static Integer getColorSetting(Context context, String name, boolean fallback) {
        return findColor(context, name, fallback);
    }

    public static Integer getColorByName(Context context, String name, boolean fallback) {
        return findColor(context, name, fallback);
    }

    /** The theme attribute a string resource names (an attr of the app), as an int, else 0. */
    public static int resolveThemeInt(Context context, int resId) {
        // An attr id is used directly; any other resource is mapped to the app attribute with the
        // same entry name, for example a string "accent" to attr "accent".
        int attr = "attr".equals(typeOf(context, resId)) ? resId : identifier(context, nameOf(context, resId), "attr");
        TypedValue value = new TypedValue();
        // Gives the raw data of the resolved value, not a converted dimension; an unknown
        // attribute or a failed resolve gives 0.
        return attr != 0 && context.getTheme().resolveAttribute(attr, value, true) ? value.data : 0;
    }

    // ---- drawables

    /**
     * A drawable by name: a downloaded theme file, a drawable resource, or a colour setting.
     */
    public static Drawable getDrawable(String name, boolean fallback) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Context context = app();
        // Cached theme files are rebuilt from their shared state, so each caller gets its own
        // Drawable object.
        Drawable.ConstantState cached = drawables.get(name);
        if (cached != null) {
            return cached.newDrawable(context.getResources());
        }
        // Only files under files/theme are cached; colour settings and resources are resolved
        // again on every call.
        File file = new File(themeDirectory(context), name);
        if (file.exists()) {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), file.getPath());
            // A file that cannot be decoded yields a null bitmap; it is not cached and the lookup
            // moves on to settings.
            if (drawable.getBitmap() != null) {
                drawables.put(name, drawable.getConstantState());
                return drawable;
            }
        }
        Integer color = getColorValue(setting(name));
        if (color != null) {
            return new ColorDrawable(color);
        }
        // Without fallback, drawable resources are not consulted and an unmatched name gives null.
        int id = fallback ? identifier(context, name, "drawable") : 0;
        return id != 0 ? ContextCompat.getDrawable(context, id) : null;
    }

    public static Drawable getDrawableByName(String name, boolean fallback) {
        return getDrawable(name, fallback);
    }

    public static Drawable getNamedDrawable(String name, boolean fallback) {
        return getDrawable(name, fallback);
    }

    public static Drawable getThemeDrawable(String name, boolean fallback) {
        return getDrawable(name, fallback);
    }

    public static Drawable resolveDrawable(String name, boolean fallback) {
        return getDrawable(name, fallback);
    }

    public static Drawable loadDrawable(String name, boolean fallback) {
        return getDrawable(name, fallback);
    }

    /** A drawable by id: the theme setting of the resource's name (a colour or a drawable's name), else the resource. */
    public static Drawable getDrawable(Context context, int resId) {
        // The setting named after the resource may hold a colour or the name of a drawable.
        String value = setting(nameOf(context, resId));
        Integer color = getColorValue(value);
        if (color != null) {
            return new ColorDrawable(color);
        }
        // A non-colour setting value is looked up as a drawable name, with resources allowed.
        Drawable drawable = value != null ? getDrawable(value, true) : null;
        if (drawable != null) {
            return drawable;
        }
        String type = typeOf(context, resId);
        if ("drawable".equals(type) || "mipmap".equals(type)) {
            return ContextCompat.getDrawable(context, resId);
        }
        if ("string".equals(type)) {
            // The string resource's text is treated like a content item background: a colour value
            // or a drawable name.
            return createBackground(context.getString(resId), true);
        }
        // What remains is colour and attr resources, which become a ColorDrawable; other types
        // give null.
        color = resourceColor(context, resId);
        return color != null ? new ColorDrawable(color) : null;
    }

    public static Drawable getThemedDrawable(Context context, int resId) {
        return getDrawable(context, resId);
    }

    public static Drawable getThemeBackground(Context context, int resId) {
        return getDrawable(context, resId);
    }

    /** The background a content item names: a colour or a drawable. */
    public static Drawable createBackground(String background, boolean fallback) {
        // A background parsable as a colour becomes a ColorDrawable; anything else is looked up as
        // a drawable name.
        Integer color = getColorValue(background);
        return color != null ? new ColorDrawable(color) : getDrawable(background, fallback);
    }

    /** The drawable tinted with the colour of resId. */
    public static Drawable tintDrawable(Context context, Drawable drawable, int resId) {
        if (drawable == null) {
            return null;
        }
        // If resId yields no colour, the wrapped drawable is returned untinted.
        Integer color = color(context, resId);
        // mutate gives this drawable its own state, so the tint does not reach other drawables
        // built from the same cached state.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        if (color != null) {
            DrawableCompat.setTint(wrapped, color);
        }
        return wrapped;
    }

    public static Drawable tintIcon(Context context, Drawable drawable, int resId) {
        return tintDrawable(context, drawable, resId);
    }

    public static Drawable applyBackground(Context context, Drawable drawable, int resId) {
        return tintDrawable(context, drawable, resId);
    }

    /** The last segment of a path or url. */
    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        // Cuts off any query or fragment and keeps what follows the last slash, so "a/b/c.png?v=2"
        // gives "c.png". A value with no slash is returned whole.
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // ---- numbers and flags

    public static boolean getBoolean(String name, boolean defaultValue) {
        String value = setting(name);
        // Only "1" or "true" in any case count as true; any other stored text, such as "yes", is
        // false. A missing setting gives the default.
        return value == null ? defaultValue : "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public static boolean getBooleanSetting(String name, boolean defaultValue) {
        return getBoolean(name, defaultValue);
    }

    public static boolean getThemeBoolean(String name, boolean defaultValue) {
        return getBoolean(name, defaultValue);
    }

    public static int getInt(String name, int defaultValue) {
        // Parsed as a float and then truncated, so "12.7" gives 12 and "-1.5" gives -1; unparsable
        // text gives the default.
        Float value = number(setting(name));
        return value != null ? value.intValue() : defaultValue;
    }

    public static int readInt(String name, int defaultValue) {
        return getInt(name, defaultValue);
    }

    private static Float number(String value) {
        try {
            // Null and unparsable text both give null, so callers need only one check.
            return value != null ? Float.valueOf(value.trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The integer setting, else the integer resource. */
    public static int getInteger(String name, int resId) {
        Float value = number(setting(name));
        // The fallback reads the resource through DimenBuilder, so a dimen resource gives its
        // pixel size, truncated.
        return value != null ? value.intValue() : integer(app(), resId);
    }

    public static int getThemeInt(String name, int resId) {
        return getInteger(name, resId);
    }

    /**
     * Same as getInteger, but reads the resource with the given context.
     */
    public static int resolveStyle(Context context, String name, int resId) {
        Float value = number(setting(name));
        return value != null ? value.intValue() : integer(context, resId);
    }

    /** A Typeface style (Typeface.BOLD, ...) by id. */
    public static int getTextStyle(int resId) {
        // The setting named after the resource wins, then the resource's own value; neither gives
        // Typeface.NORMAL.
        Float value = new DimenBuilder(app()).resource(resId).value();
        return value != null ? value.intValue() : Typeface.NORMAL;
    }

    private static int integer(Context context, int resId) {
        Float value = new DimenBuilder(context).resource(resId).value();
        // No setting and no readable resource gives 0.
        return value != null ? value.intValue() : 0;
    }

    /** A size in sp / dp: the setting, else the dimen resource. */
    public static float getDimension(String name, int resId) {
        Float value = number(setting(name));
        // A setting is taken as it is. Otherwise buildFloat turns a pixel dimen back into dp: 32px
        // at density 2 gives 16.
        return value != null ? value : new DimenBuilder(app()).resource(resId).buildFloat();
    }

    public static float getThemeTextSize(String name, int resId) {
        return getDimension(name, resId);
    }

    public static float getSizeOrDefault(String name, int resId) {
        return getDimension(name, resId);
    }

    /** A dimen resource (or the setting a string resource names) in pixels. */
    public static int getThemeDimen(int resId) {
        // Uses the application context, so resources come from the app's configuration.
        return new DimenBuilder(app()).resource(resId).buildPixels();
    }

    public static int dimension(Context context, int resId) {
        return new DimenBuilder(context).resource(resId).buildPixels();
    }

    // ---- the theme files

    private static File themeDirectory(Context context) {
        // getDrawable and downloadThemeFiles both use this one directory, so names in theme_files
        // must match the names passed to getDrawable.
        return new File(context.getFilesDir(), "theme");
    }

    /**
     * Downloads the theme files that the database names and has not been downloaded yet, then
     * calls back (on a background thread) with whether all of them are here.
     */
    public static void downloadThemeFiles(Consumer<Boolean> callback) {
        // All file and network work runs on the disk executor, and the callback also runs there,
        // not on the main thread.
        AppExecutors.getDisk().execute(() -> {
            // Stays true when there is no database or no theme_files table, since nothing needed
            // downloading.
            boolean success = true;
            Database db = DatabaseProvider.getDatabase();
            if (db != null && Database.tableExists(db, "theme_files")) {
                File dir = themeDirectory(app());
                // The directory is created before any file is written; if it already exists,
                // nothing changes.
                dir.mkdirs();
                try (Cursor cursor = db.rawQuery("SELECT name, url FROM theme_files")) {
                    while (cursor.moveToNext()) {
                        File file = new File(dir, cursor.getString(0));
                        // A row whose file already exists is skipped, even if its url differs from
                        // the one used before.
                        if (!file.exists()) {
                            // &= keeps the loop going after a failure so the other files still
                            // download; the final result is false if any download failed.
                            success &= download(cursor.getString(1), file);
                        }
                    }
                }
                // Cached drawables are dropped so the next getDrawable reads the files again from
                // disk.
                resetCache(null);
            }
            callback.accept(success);
        });
    }

    private static boolean download(String url, File file) {
        // Writing to a ".part" file and renaming it at the end means getDrawable never sees a
        // half-written file under the real name.
        File part = new File(file.getPath() + ".part");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            LogUtil.logVerbose(TAG, "Theme file " + url + ": " + e);
            // On any failure the partial file is removed so the next run starts clean.
            part.delete();
            return false;
        }
        // The download counts as successful only if the rename also succeeds.
        return part.renameTo(file);
    }

    /** Forgets the cached theme drawables (of the name, or all for null). */
    public static void resetCache(String name) {
        // Null drops every cached drawable; a name drops only that entry.
        if (name == null) {
            drawables.clear();
        } else {
            drawables.remove(name);
        }
    }

    public static void reload() {
        resetCache(null);
    }

    /** Reapplies the app theme to the application context. */
    public static void reloadStyles() {
        Context context = app();
        // Applies the application's manifest theme to the application context again.
        context.setTheme(context.getApplicationInfo().theme);
    }

    // ---- builders

    /**
     * The parts of a themed value: the setting's name (and a discriminator: the setting
     * name_discriminator wins over name), and the default resource.
     */
    abstract static class Builder<T extends Builder<T>> {
        final Context context;
        /**
         * Setting key looked up in Settings; null means no setting.
         */
        String name;
        /**
         * Suffix tried first as name_discriminator.
         */
        String discriminator;
        /**
         * Default resource; 0 means none.
         */
        int resId;

        Builder(Context context) {
            // Static factories pass null to mean the application context.
            this.context = context != null ? context : app();
        }

        @SuppressWarnings("unchecked")
        T self() {
            // Lets the shared setters return the concrete builder type so calls can be chained.
            return (T) this;
        }

        /** The resource: its name is the theme setting's, its value the default. */
        public T resource(int id) {
            // Sets both the setting key and the default: resource(R.dimen.gap) looks up the
            // setting "gap" and falls back to that dimen.
            name = nameOf(context, id);
            resId = id;
            return self();
        }

        public T setKey(String key) {
            // Changes only the setting key and keeps any default resource already set.
            name = key;
            return self();
        }

        public T setKey(int id) {
            return resource(id);
        }

        public T key(String key) {
            // Despite its name, this sets the discriminator, not the setting key.
            discriminator = key;
            return self();
        }

        public T setDiscriminator(String discriminator) {
            this.discriminator = discriminator;
            return self();
        }

        public T setName(String key) {
            return setKey(key);
        }

        public T setResource(int id) {
            return resource(id);
        }

        public T setResourceId(int id) {
            return resource(id);
        }

        public T setResId(int id) {
            return resource(id);
        }

        public T setDefaultRes(int id) {
            // Changes only the default, so setKey("x").setDefaultRes(id) reads setting "x" and
            // falls back to id. Called after resource(), it keeps the earlier resource's name as
            // the key.
            resId = id;
            return self();
        }

        String settingValue() {
            // Resolves name_discriminator first, then name.
            return setting(name, discriminator);
        }
    }

    public static class ColorBuilder extends Builder<ColorBuilder> {

        /**
         * Set only by a colour value passed to setColor(String); once set, it wins over everything
         * else.
         */
        private Integer color;
        /**
         * Last resort in build, set by setSecondary.
         */
        private Integer fallback;

        ColorBuilder(Context context) {
            super(context);
        }

        public static ColorBuilder from(Context context) {
            return new ColorBuilder(context);
        }

        public static ColorBuilder with(Context context) {
            return from(context);
        }

        public static ColorBuilder of(Context context) {
            return from(context);
        }

        public static ColorBuilder create(Context context) {
            return from(context);
        }

        public static ColorBuilder forContext(Context context) {
            return from(context);
        }

        public ColorBuilder setColor(int id) {
            return resource(id);
        }

        /** A colour value ("#rrggbb") or the name of a colour setting. */
        public ColorBuilder setColor(String value) {
            color = getColorValue(value);
            // Text that is not a colour becomes the setting key, replacing any key a resource set.
            return color != null ? this : setKey(value);
        }

        public ColorBuilder setColorRes(int id) {
            return resource(id);
        }

        public ColorBuilder setDefaultColorRes(int id) {
            return setDefaultRes(id);
        }

        public ColorBuilder setAttribute(int attr) {
            return setDefaultRes(attr);
        }

        public ColorBuilder setPrimary(String value) {
            return setColor(value);
        }

        /** The colour ("#rrggbb") used when the primary one gives none. */
        public ColorBuilder setSecondary(String value) {
            // An unparsable value leaves no secondary colour.
            fallback = getColorValue(value);
            return this;
        }

        /** The colour, or null when neither the setting nor the default resource gives one. */
        public Integer build() {
            if (color != null) {
                return color;
            }
            // The setting is tried after the explicit colour.
            Integer value = getColorValue(settingValue());
            if (value == null) {
                // With no default resource, resId is 0 and this gives null.
                value = resourceColor(context, resId);
            }
            // Gives the secondary colour only when both the setting and the resource give none; it
            // can still be null.
            return value != null ? value : fallback;
        }

        public Integer get() {
            return build();
        }

        public Integer find() {
            return build();
        }

        public Integer findColor() {
            return build();
        }

        public Integer getColor() {
            return build();
        }
    }

    public static class DrawableBuilder extends Builder<DrawableBuilder> {

        /**
         * An explicit drawable, returned as it is before any lookup.
         */
        private Drawable drawable;
        /**
         * Drawable name tried last in build.
         */
        private String placeholder;

        DrawableBuilder(Context context) {
            super(context);
        }

        public static DrawableBuilder from(Context context) {
            return new DrawableBuilder(context);
        }

        public static DrawableBuilder from(int resId) {
            // A null context means the application context.
            return new DrawableBuilder(null).resource(resId);
        }

        public static DrawableBuilder with(Context context) {
            return from(context);
        }

        public static DrawableBuilder of(Context context) {
            return from(context);
        }

        public static DrawableBuilder create(Context context) {
            return from(context);
        }

        public static DrawableBuilder forContext(Context context) {
            return from(context);
        }

        public static DrawableBuilder fromKey(String key) {
            return new DrawableBuilder(null).setKey(key);
        }

        public static DrawableBuilder named(String name) {
            return fromKey(name);
        }

        public static DrawableBuilder fromResource(int resId) {
            return from(resId);
        }

        public DrawableBuilder setDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public DrawableBuilder setDrawable(int id) {
            return resource(id);
        }

        public DrawableBuilder setDrawableRes(int id) {
            return resource(id);
        }

        public DrawableBuilder setIcon(int id) {
            return resource(id);
        }

        public DrawableBuilder setIconResource(int id) {
            return resource(id);
        }

        public DrawableBuilder setColor(int id) {
            return resource(id);
        }

        public DrawableBuilder setColorRes(int id) {
            return resource(id);
        }

        public DrawableBuilder setDrawableName(String name) {
            return setKey(name);
        }

        public DrawableBuilder setSource(String name) {
            return setKey(name);
        }

        public DrawableBuilder setPlaceholderName(String name) {
            placeholder = name;
            return this;
        }

        public DrawableBuilder setPlaceholder(int id) {
            return setDefaultRes(id);
        }

        /**
         * The drawable: the one set, the theme setting (a colour or a drawable's name), the
         * default resource, or the placeholder; null when there is none.
         */
        public Drawable build() {
            if (drawable != null) {
                return drawable;
            }
            String value = settingValue();
            Integer color = getColorValue(value);
            // A colour setting becomes a ColorDrawable. Any other setting value, or the key itself
            // when no setting is stored, is looked up as a theme file, colour setting or drawable
            // resource. A null key gives null here.
            Drawable result = color != null ? new ColorDrawable(color) : getDrawable(value != null ? value : name, true);
            if (result == null && resId != 0) {
                // The default resource goes through the full resource lookup, which checks the
                // setting named after that resource again.
                result = getDrawable(context, resId);
            }
            // A null placeholder leaves the result null.
            return result != null ? result : getDrawable(placeholder, true);
        }

        public Drawable get() {
            return build();
        }

        public Drawable load() {
            return build();
        }
    }

    public static class DimenBuilder extends Builder<DimenBuilder> {

        DimenBuilder(Context context) {
            super(context);
        }

        public static DimenBuilder from(Context context) {
            return new DimenBuilder(context);
        }

        public static DimenBuilder with(Context context) {
            return from(context);
        }

        public static DimenBuilder of(Context context) {
            return from(context);
        }

        public DimenBuilder setDimenRes(int id) {
            return resource(id);
        }

        public DimenBuilder setDimen(int id) {
            return resource(id);
        }

        public DimenBuilder setRadius(int id) {
            return resource(id);
        }

        /**
         * Set by each value() call and read right after it by buildFloat and buildPixels, so it
         * describes the last value computed.
         */
        private boolean pixels;

        /**
         * The number: the setting (in dp for sizes), else the dimen (in pixels) / integer / bool
         * resource; null when there is none.
         */
        Float value() {
            // A setting counts as dp (pixels false) whatever resource is set.
            Float value = number(settingValue());
            pixels = false;
            if (value == null && resId != 0) {
                Resources res = context.getResources();
                String type = typeOf(context, resId);
                if ("dimen".equals(type)) {
                    // getDimension gives pixels for the current display.
                    value = res.getDimension(resId);
                    pixels = true;
                } else if ("integer".equals(type)) {
                    value = (float) res.getInteger(resId);
                } else if ("string".equals(type)) {
                    // The text of a string resource is parsed as a number.
                    value = number(res.getString(resId));
                } else if ("bool".equals(type)) {
                    // A bool resource gives 1 or 0, so flags can share this path.
                    value = res.getBoolean(resId) ? 1f : 0f;
                } else if ("attr".equals(type)) {
                    TypedArray a = context.obtainStyledAttributes(new int[]{resId});
                    // A theme attribute is read as a dimension in pixels; an unset attribute gives
                    // null.
                    value = a.hasValue(0) ? a.getDimension(0, 0) : null;
                    pixels = true;
                    a.recycle();
                }
            }
            return value;
        }

        /** The number as is (a dimen resource in dp). */
        public Float buildFloat() {
            Float value = value();
            // Pixel values are converted back to dp: 24px at density 1.5 gives 16. Settings and
            // non-dimen resources are returned unchanged.
            return value != null && pixels ? (Float) (value / context.getResources().getDisplayMetrics().density) : value;
        }

        /** The size in pixels (a setting is in dp). */
        public int buildPixels() {
            Float value = value();
            if (value == null) {
                return 0;
            }
            // A dp value is converted at the display density and rounded: a setting of "10" at
            // density 2 gives 20 pixels.
            return Math.round(pixels ? value : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics()));
        }

        public Integer build() {
            Float value = value();
            // value() runs again inside buildPixels; a missing value gives null instead of 0.
            return value == null ? null : buildPixels();
        }

        public Integer get() {
            return build();
        }

        public int buildInt() {
            // Truncates toward zero, and a missing value gives 0.
            Float value = buildFloat();
            return value != null ? value.intValue() : 0;
        }

        public int buildSize() {
            return buildPixels();
        }

        public int asPixelSize() {
            return buildPixels();
        }

        public int getPixelSize() {
            return buildPixels();
        }

        public Integer asInteger() {
            // The same as buildInt, but a missing value stays null.
            Float value = buildFloat();
            return value != null ? value.intValue() : null;
        }

        public Integer getInteger() {
            return asInteger();
        }

        public int getInt() {
            return buildInt();
        }

        public float asFloat() {
            Float value = buildFloat();
            // A missing value gives 0.
            return value != null ? value : 0f;
        }

        public float getFloat() {
            return asFloat();
        }

        public Float getDimension() {
            return buildFloat();
        }
    }
}
