package com.selbero.azimov.events;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.contracts.FavoriteItem;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.favorites.FavoriteStatus;
import com.selbero.azimov.view.FavoriteView;

/**
 * Stands in for a favorite item when there is nothing to favorite. Every query returns a neutral
 * answer, such as hidden status, not favorite, not enabled and no item, name or icon, and every
 * setter, binder and listener registration does nothing, so it can be held wherever a real item
 * would be.
 */
public class NoFavoriteAction implements FavoriteItem {

    @Override
    public View.OnClickListener createClickListener(FragmentActivity fragment, FavoriteView view) {
        // A real listener whose click does nothing, so a view can attach it like any other.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    @Override
    public FavoriteStatus getStatus() {
        return FavoriteStatus.HIDDEN;
    }

    @Override
    public DataObject getItem() {
        // The item, name and icon come back as null, while the key, URL and subtitle come back as
        // empty strings, so callers must handle both.
        return null;
    }

    @Override
    public void bindFavorite(final ModelGroup group, final FavoriteView view) {
        // no-op
    }

    @Override
    public void addChangeListener(final Action action) {
        // no-op
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public void setUrl(String url) {
        // no-op
    }

    @Override
    public FavoriteStatus createStatusView(final ToggleCallback callback, final Activity activity, final int page) {
        // Nothing is created and the callback is never run; the status is reported as hidden.
        return FavoriteStatus.HIDDEN;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getSubtitle() {
        return "";
    }
}
