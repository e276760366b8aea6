/*
 * Turns image sources into bitmaps: a URL, a file path, a file or content URI, or a drawable name.
 * A shared LruCache holds decoded bitmaps under "source", "source@WxH" or "blur:radius:key". fetch
 * is the common path: it checks memory first, then decodes local files directly, while web images
 * are downloaded once into the Callbacks disk cache and decoded from there. ImageLoader and
 * UrlBitmapLoader run fetch on the network executor and post the result to the main thread;
 * ImageLoader records the latest source per view so that late results for a reused view are
 * dropped. The remaining helpers decode with power-of-two sampling, crop to a circle, box-blur,
 * draw QR codes, build camera and gallery intents, and save JPEGs to the cache directory.
 */
package com.selbero.azimov.agenda;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selbero.azimov.Controller;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.services.AppExecutors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Images: loading (a url, a file or content uri, or the name of a drawable) into image views and
 * callbacks, with a memory cache and the disk cache of {@link Callbacks}; decoding at a size; the
 * camera and the gallery; rounding, blurring and QR codes.
 */
public final class ImageUtil {

    /**
     * Tag for the verbose logs of failed loads, decodes and saves.
     */
    private static final String TAG = "ImageUtil";

    /**
     * Load results are posted here so that views and callbacks run on the main thread.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** source -> decoded image */
    private static final LruCache<String, Bitmap> memory =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                // sizeOf counts bytes, so the capacity of maxMemory / 8 is in bytes: a 256 MB heap
                // allows 32 MB of bitmaps.
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private ImageUtil() {
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Target bounds in pixels for decoding; null elsewhere means full size.
     */
    public static class ImageSize {
        private final int width, height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** A camera capture: the intent and the file it writes, or why there is none. */
    public static class CameraIntent {
        /**
         * Either intent and file are both set and message is null, or only message is set.
         */
        public final Intent intent;
        public final File file;
        public final String message;

        CameraIntent(Intent intent, File file, String message) {
            this.intent = intent;
            this.file = file;
            this.message = message;
        }
    }

    // ---- loading

    private static boolean isUri(String source) {
        // An absolute path counts as a URI here; ImageLoader treats any other non-empty source as
        // a drawable name.
        return source.startsWith("http://") || source.startsWith("https://") || source.startsWith("file:")
                || source.startsWith("content:") || source.startsWith("/");
    }

    private static String memoryKey(String source, ImageSize size) {
        // "a.png" with 100x50 gives "a.png@100x50". A full-size entry is the bare source, which is
        // the key ImageLoader and getCachedBitmap look up.
        return size == null ? source : source + "@" + size.getWidth() + "x" + size.getHeight();
    }

    /**
     * The image of the source, decoded at most at the size (null: full size): from memory, the
     * disk cache, or its origin (then kept in the disk cache). Runs on a background thread.
     */
    static Bitmap fetch(String source, ImageSize size) {
        Bitmap bitmap = memory.get(memoryKey(source, size));
        if (bitmap != null) {
            return bitmap;
        }
        Callbacks cache = Callbacks.getInstance();
        try {
            // Absolute paths are checked first; any other source goes to the URL branch, where a
            // non-URL throws MalformedURLException, an IOException that is logged and yields null.
            if (source.startsWith("/")) {
                bitmap = decodeFile(new File(source), size);
            } else if (source.startsWith("file:") || source.startsWith("content:")) {
                bitmap = decodeUri(Uri.parse(source), size);
            } else {
                // Downloads only on a disk-cache miss; the stream is closed after it is stored.
                if (!cache.isCached(source)) {
                    try (InputStream in = new URL(source).openStream()) {
                        cache.store(source, in);
                    }
                }
                // Decodes at the requested size from the cached file; the original download stays
                // full size on disk.
                bitmap = decodeFile(cache.cacheFile(source), size);
            }
        } catch (IOException e) {
            LogUtil.logVerbose(TAG, "Image " + source + ": " + e);
        }
        if (bitmap != null) {
            // Only successes are cached, so a failed source is tried again on the next call.
            memory.put(memoryKey(source, size), bitmap);
        }
        return bitmap;
    }

    /**
     * Loads an image into an image view: the placeholder at once, the image when it is there.
     */
    public static class ImageLoader {

        /** view -> source it shows now, so a recycled view ignores an older load */
        private static final Map<ImageView, String> requests = new WeakHashMap<>();

        private final ImageView view;
        private final String source;
        /**
         * Optional; a null placeholder clears the view while the load runs.
         */
        private Drawable placeholder;
        private BooleanCallback resultCallback;
        /**
         * hideOnFailure sets the view to GONE when there is no image and back to VISIBLE when
         * there is one.
         */
        private boolean hideOnFailure, crossFade;

        ImageLoader(ImageView view, String source) {
            this.view = view;
            this.source = source;
        }

        public static ImageLoader createFromString(ImageView view, String source) {
            return new ImageLoader(view, source);
        }

        public static ImageLoader forView(ImageView view, String source) {
            return new ImageLoader(view, source);
        }

        public ImageLoader setPlaceholder(Drawable placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public ImageLoader setPlaceholderRes(int resId) {
            // Resolves the resource against the target view's context.
            return setPlaceholder(ContextCompat.getDrawable(view.getContext(), resId));
        }

        public ImageLoader setPlaceholderFromStyle(ViewUtil.PlaceholderType type) {
            return setPlaceholder(ViewUtil.createPlaceholder(view.getContext(), type));
        }

        /** Called with whether the image loaded. */
        public ImageLoader setResultCallback(BooleanCallback callback) {
            resultCallback = callback;
            return this;
        }

        public ImageLoader setLoadCallback(BooleanCallback callback) {
            return setResultCallback(callback);
        }

        public ImageLoader setHideOnFailure(boolean hide) {
            hideOnFailure = hide;
            return this;
        }

        public ImageLoader setCrossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }

        /**
         * Records this source for the view before anything else, so that a result from an earlier
         * load into the same view finds a different source in done and is dropped.
         */
        public void load() {
            synchronized (requests) {
                requests.put(view, source);
            }
            // Looks up the bare source, the key under which fetch(source, null) stores a full-size
            // image.
            Bitmap cached = source != null ? memory.get(source) : null;
            if (cached != null) {
                done(new BitmapDrawable(view.getResources(), cached));
                return;
            }
            view.setImageDrawable(placeholder);
            // A null or empty source fails at once: done(null) hides the view if asked and reports
            // false.
            if (TextUtils.isEmpty(source)) {
                done(null);
            } else if (!isUri(source)) {
                // A non-URI source is resolved as a drawable name on the calling thread.
                done(ThemeUtils.getDrawable(source, true));
            } else {
                // Decoding and any download run on the network executor; done then runs on the
                // main thread.
                AppExecutors.getNetwork().execute(() -> {
                    Bitmap bitmap = fetch(source, null);
                    main.post(() -> done(bitmap != null ? new BitmapDrawable(view.getResources(), bitmap) : null));
                });
            }
        }

        private void done(Drawable drawable) {
            synchronized (requests) {
                // Stale check: if a recycled view now shows "b.png", the finished load of "a.png"
                // returns here without touching the view or calling the callback.
                if (!TextUtils.equals(requests.get(view), source)) {
                    return;
                }
            }
            if (drawable != null) {
                // Restores visibility in case an earlier failed load hid the view.
                if (hideOnFailure) {
                    view.setVisibility(View.VISIBLE);
                }
                if (crossFade) {
                    com.selbero.azimov.model.ViewUtils.fadeInto(view, drawable);
                } else {
                    view.setImageDrawable(drawable);
                }
            } else if (hideOnFailure) {
                view.setVisibility(View.GONE);
            }
            if (resultCallback != null) {
                resultCallback.onResult(drawable != null);
            }
        }
    }

    /** Loads the image of a url into a callback (on the main thread). */
    public static class UrlBitmapLoader {
        private final String url;
        private final Callbacks.ImageCallback callback;
        private ImageSize size;

        UrlBitmapLoader(String url, Callbacks.ImageCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        public static UrlBitmapLoader create(String url, Callbacks.ImageCallback callback) {
            return new UrlBitmapLoader(url, callback);
        }

        public UrlBitmapLoader setSize(int width, int height) {
            // If either side is not positive, the image is decoded at full size.
            size = width > 0 && height > 0 ? new ImageSize(width, height) : null;
            return this;
        }

        public void load() {
            // A memory hit calls back at once with cached = true, on the caller's thread.
            // Otherwise the call comes later from the main thread with cached = false, and the
            // bitmap may be null.
            Bitmap cached = memory.get(memoryKey(url, size));
            if (cached != null) {
                callback.onImageLoaded(url, cached, true);
                return;
            }
            AppExecutors.getNetwork().execute(() -> {
                Bitmap bitmap = fetch(url, size);
                main.post(() -> callback.onImageLoaded(url, bitmap, false));
            });
        }
    }

    /** Loads a map pin's image into the callback (on the main thread). */
    public static void loadMapPinBitmap(String url, BitmapCallback callback) {
        // Passes on only the bitmap, which is null when the load failed.
        UrlBitmapLoader.create(url, (source, bitmap, cached) -> callback.onBitmapLoaded(bitmap)).load();
    }

    /** The image of the source if it is loaded already (memory or disk cache), else null. */
    public static Bitmap getCachedBitmap(String source) {
        if (source == null) {
            return null;
        }
        // Only full-size memory entries match. A disk-cache hit is decoded at full size on the
        // calling thread and is not added to memory.
        Bitmap bitmap = memory.get(source);
        Callbacks cache = Callbacks.getInstance();
        return bitmap != null || !cache.isCached(source) ? bitmap : decodeFile(cache.cacheFile(source), null);
    }

    /**
     * Empties only the memory cache; files in the disk cache stay.
     */
    public static void clearCache() {
        memory.evictAll();
    }

    // ---- decoding

    private static int sampleSize(BitmapFactory.Options bounds, ImageSize size) {
        int sample = 1;
        if (size != null) {
            // Doubles while halving again still covers the target. For 4000x3000 and a 1000x700
            // target: 2 gives 2000x1500, 4 gives 1000x750, 8 would give 500 < 1000, so the sample
            // is 4. Unknown bounds (-1) stay at 1.
            while (bounds.outWidth / (sample * 2) >= size.getWidth() && bounds.outHeight / (sample * 2) >= size.getHeight()) {
                sample *= 2;
            }
        }
        return sample;
    }

    /** The file's image, scaled down by powers of two while it stays at least the size. */
    public static Bitmap decodeFile(File file, ImageSize size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills in only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize(options, size);
        // Returns null when the file is missing or not an image.
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    public static Bitmap decodeUri(Uri uri, ImageSize size) {
        Context context = Controller.getAppContext();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Opens the stream twice because the bounds pass consumes the first stream.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize(options, size);
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            LogUtil.logVerbose(TAG, "Can't read " + uri + ": " + e);
            return null;
        }
    }

    private static ImageSize screenSize() {
        Context context = Controller.getAppContext();
        // Used so that decoded photos stay at least as large as the screen while memory use is
        // cut.
        return new ImageSize(getScreenWidth(context), getScreenHeight(context));
    }

    public static Bitmap decodeFileToScreen(File file) {
        // Returns null for a null file; decodeUriToScreen has no such check.
        return file != null ? decodeFile(file, screenSize()) : null;
    }

    public static Bitmap decodeUriToScreen(Uri uri) {
        return decodeUri(uri, screenSize());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** The largest centred circle of the image. */
    public static Bitmap toRoundedBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Centres the crop: a 400x300 image gives a size of 300 and a shift of (-50, 0).
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * The image blurred with a box blur of the radius (pixels; 0 or null: none), kept in memory
     * under the key.
     */
    public static Bitmap blurBitmap(Context context, Bitmap input, String key, Integer radius) {
        // The radius is part of the key, so different radii of one image don't collide; a null key
        // means no caching.
        String cacheKey = key != null ? "blur:" + radius + ":" + key : null;
        Bitmap cached = cacheKey != null ? memory.get(cacheKey) : null;
        if (cached != null) {
            return cached;
        }
        int r = radius != null ? radius : 0;
        int w = input.getWidth(), h = input.getHeight();
        int[] pixels = new int[w * h];
        input.getPixels(pixels, 0, w, 0, 0, w, h);
        if (r > 0) {
            // Two one-dimensional passes, horizontal then vertical, give a square box blur at the
            // cost of about (2r+1) reads per pixel per pass.
            pixels = boxBlur(boxBlur(pixels, w, h, r, true), w, h, r, false);
        }
        Bitmap output = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        if (cacheKey != null) {
            memory.put(cacheKey, output);
        }
        return output;
    }

    private static int[] boxBlur(int[] in, int w, int h, int r, boolean horizontal) {
        int[] out = new int[in.length];
        int length = horizontal ? w : h, lines = horizontal ? h : w;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts the pixels actually read: with r
                // = 2 at i = 0, k runs from 0 to 2 and n = 3.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++, n++) {
                    int p = in[horizontal ? line * w + k : k * w + line];
                    // >>> keeps the alpha byte unsigned; >> would sign-extend opaque pixels into
                    // negative sums.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                out[horizontal ? line * w + i : i * w + line] = Color.argb(a / n, red / n, g / n, b / n);
            }
        }
        return out;
    }

    /** A QR code of the text, or null when it can't be made. */
    public static Drawable createQrDrawable(String text, int width, int height) {
        try {
            // The matrix is produced at the requested width and height, so each module maps
            // one-to-one to a pixel below.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return new BitmapDrawable(Controller.getAppContext().getResources(), bitmap);
        } catch (WriterException | IllegalArgumentException e) {
            LogUtil.logVerbose(TAG, "No QR code: " + e.getMessage());
            return null;
        }
    }

    // ---- camera and gallery

    /** An intent that captures a photo into a new file, or the reason there is none. */
    public static CameraIntent createCameraIntent(Context context, String title) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app to handle the intent, the result holds only the localized message.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return new CameraIntent(null, null, context.getString(com.selbero.azimov.R.string.no_camera_app));
        }
        // Shares the "camera" cache folder with saveBitmap.
        File dir = new File(context.getCacheDir(), "camera");
        dir.mkdirs();
        // Each run of non-word characters becomes one '_': "My photo!" gives "My_photo_", followed
        // by '_', the current time in milliseconds and ".jpg".
        File file = new File(dir, title.replaceAll("\\W+", "_") + "_" + System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider registered under packageName + ".fileprovider";
        // the camera app writes through this content URI.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the URI it is handed.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return new CameraIntent(intent, file, null);
    }

    public static void startImagePicker(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openGallery(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    /** The file path of a gallery image, or null when the uri has none. */
    public static String getGalleryPath(Uri uri) {
        // File URIs carry the path directly; other URIs are looked up through the media DATA
        // column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = Controller.getAppContext().getContentResolver().query(uri, projection, null, null, null)) {
            // A null cursor, an empty result or a NULL column gives null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (IllegalArgumentException | SecurityException e) {
            return null;
        }
    }

    /** Saves the image as a JPEG file and gives its path, or null. */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(Controller.getAppContext().getCacheDir(), "camera");
        dir.mkdirs();
        File file = new File(dir, "image_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 of 100; the path is returned once the stream is written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            LogUtil.logVerbose(TAG, "Can't save the image: " + e);
            return null;
        }
    }
}
