/*
 * Immutable holder for one shortcut row. The subtitle is accepted but not kept, and the link
 * string is parsed into a Uri once, at construction.
 */
package app.component.shortcut;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A shortcut entry read from the application_shortcut table.
 */
public class ShortcutItem {

    private final long serial;
    private final String title;
    private final String pictureUrl;
    private final Uri linkUri;

    /**
     * Constructor. The subtitle is not stored.
     */
    public ShortcutItem(
        long serial,
        @NonNull String title,
        @Nullable String subtitle,
        @NonNull String imageUrl,
        @NonNull String link
    ) {
        this.serial = serial;
        this.title = title;
        this.pictureUrl = imageUrl;
        // A null or empty link is replaced by "" before Uri.parse, so the stored Uri is never
        // parsed from null.
        this.linkUri = Uri.parse(TextUtils.isEmpty(link) ? "" : link);
    }

    @NonNull
    public Uri getLinkUri() {
        return this.linkUri;
    }

    @NonNull
    public String getPictureUrl() {
        return this.pictureUrl;
    }

    public long getSerial() {
        return this.serial;
    }

    @NonNull
    public String getTitle() {
        return this.title;
    }
}
