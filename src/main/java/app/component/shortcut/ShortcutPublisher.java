package app.component.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.services.AppExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * Publish shortcuts to the UI.
 */
public class ShortcutPublisher {

    /**
     * The activity the shortcuts open.
     */
    private final Class activityClass;

    /**
     * The application context.
     */
    private final Context context;

    /**
     * The UI shortcut manager.
     */
    private final ShortcutManager shortcutManager;

    /**
     * Create the UI shortcut publisher.
     */
    public ShortcutPublisher(Context context, Class activityClass) {
        this.context = context;
        this.shortcutManager = context.getSystemService(ShortcutManager.class);
        this.activityClass = activityClass;
    }

    /**
     * Create the icon to publish.
     *
     * @param shortcut The data to bind.
     * @param size The icon size.
     * @param buffer The bounds of the image inside the icon.
     * @param paint The paint for the background circle.
     * @param imageColor The tint of the image.
     * @return The icon to publish.
     */
    private Icon createIcon(
        @NonNull final ShortcutItem shortcut,
        @NonNull final Point size,
        @NonNull final Rect buffer,
        @NonNull final Paint paint,
        @ColorInt
        final int imageColor
    ) {
        // get the image for this shortcut
        final String pictureUrl = shortcut.getPictureUrl();
        // A null or empty picture URL uses nav_eventbase instead.
        final String source = TextUtils.isEmpty(pictureUrl) ? "nav_eventbase" : pictureUrl;

        // draw the background circle
        final Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // The circle is centred with a radius of 45% of the height. For a 192x192 icon that gives
        // centre (96, 96) and radius 86.4.
        canvas.drawCircle(size.x / 2, size.y / 2, size.y * 0.45f, paint);

        // draw the image, falling back to the default icon
        final Drawable image = ThemeUtils.loadDrawable(source, true);
        // When ThemeUtils returns null, ResourceIds.defaultShortcutIcon is used instead.
        final Drawable drawable = image != null ? image : ContextCompat.getDrawable(this.context, ResourceIds.defaultShortcutIcon);
        drawable.setBounds(buffer.left, buffer.top, buffer.right, buffer.bottom);
        // The tint applies to the fallback icon as well (to its own copy: the resource's other users keep their colour).
        drawable.mutate().setTint(imageColor);
        drawable.draw(canvas);
        return Icon.createWithBitmap(bitmap);
    }

    /**
     * Publish the shortcuts
     *
     * @param dao The DAO that will fetch results.
     */
    public void publishShortcuts(final ShortcutDao dao) {

        // loadShortcuts queries the database, so all the work runs on the disk executor.
        AppExecutors.getDisk().execute(new Runnable() {
            @Override
            public void run() {
                final List<ShortcutItem> shortcuts = dao.loadShortcuts();
                final List<ShortcutInfo> infos = new ArrayList<>();
                final int max = shortcutManager.getMaxShortcutCountPerActivity();

                final int width = shortcutManager.getIconMaxWidth();
                final int height = shortcutManager.getIconMaxHeight();

                final Point size = new Point(width, height);
                // The image fills the central 60% of the icon, inside the 90% circle. For 192
                // pixels the bounds are (38, 38, 153, 153) after truncation.
                final Rect padding = new Rect(
                    (int) (width * .20),
                    (int) (height * .20),
                    (int) (width * .80),
                    (int) (height * .80)
                );

                final int imageColor = ContextCompat.getColor(context, StringIds.shortcutIconColor);
                final int background = ContextCompat.getColor(context, StringIds.shortcutBackgroundColor);
                final Paint paint = new Paint();
                paint.setColor(background);

                // Stops at the platform limit. Entries without a title are skipped and do not
                // count towards it, so later ones can take their place.
                for (int i = 0; i < shortcuts.size() && infos.size() < max; i++) {
                    final ShortcutItem shortcut = shortcuts.get(i);
                    final String title = shortcut.getTitle();

                    if (!TextUtils.isEmpty(title)) {
                        // With CLEAR_TOP and SINGLE_TOP, activities above an existing instance are
                        // cleared and that instance receives the intent rather than being
                        // recreated.
                        final Intent intent = new Intent(context, activityClass)
                            .setAction(Intent.ACTION_VIEW)
                            .setData(shortcut.getLinkUri())
                            .setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            );

                        final Icon icon = createIcon(shortcut, size, padding, paint, imageColor);
                        // The row serial becomes the shortcut id, so a row keeps its id across
                        // publishes.
                        final ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, String.valueOf(shortcut.getSerial()))
                            .setShortLabel(title)
                            .setIcon(icon)
                            .setIntent(intent)
                            .build();

                        infos.add(shortcutInfo);
                    }
                }
                // Replaces every existing dynamic shortcut, so an empty list leaves none
                // published.
                shortcutManager.setDynamicShortcuts(infos);
            }
        });
    }

    /**
     * Remove all shortcuts.
     */
    public void clearShortcuts() {
        this.shortcutManager.removeAllDynamicShortcuts();
    }
}
