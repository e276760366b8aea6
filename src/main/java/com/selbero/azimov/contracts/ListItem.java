/*
 * Describes an entry shown in a grid: title, a subtitle and visibility that depend on a Context,
 * icon, color, badge count, position and login requirement. It also builds a click listener bound
 * to a given FragmentActivity.
 */
package com.selbero.azimov.contracts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

public interface ListItem {
    String getTitle();

    String getSubtitle(@NonNull final Context context);

    Drawable getIconDrawable();

    int getColor();

    int getIconId();

    void setColor(final int colorId);

    void setBadgeCount(final int badgeCount);

    void setIconName(final String iconName);

    View.OnClickListener getClickListener(@NonNull final FragmentActivity activity);

    void setPosition(final int position);

    void setLoginRequired(final boolean state);

    int getBadgeCount();

    int getPosition();

    boolean isLoginRequired();

    boolean isVisible(@NonNull final Context context);

    /** Shown as a tile of the grid (else as a row). */
    default boolean isTile() {
        // By default an item is shown as a tile unless an implementation overrides this.
        return true;
    }

    /** The grid columns the item spans. */
    default int getSpanSize() {
        // By default an item spans one grid column unless an implementation overrides this.
        return 1;
    }
}
