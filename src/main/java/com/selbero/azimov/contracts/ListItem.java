package com.selbero.azimov.contracts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

public interface ListItem {
    String getTitle();

    /**
     * Subtitle and availability take a Context while the title does not, so only those two can
     * vary with the caller's context.
     */
    String getSubtitle(@NonNull final Context context);

    Drawable getIcon();

    int getLayoutRes();

    int getIconRes();

    void setIconRes(final int iconRes);

    void setTextRes(final int textRes);

    void setSubtitle(final String newSubtitle);

    View.OnClickListener createClickListener(@NonNull final FragmentActivity activity);

    void setIndent(final int newIndent);

    void setVisible(final boolean isItemVisible);

    int getMaxLines();

    int getPosition();

    boolean isClickable();

    boolean isAvailable(@NonNull final Context context);
}
