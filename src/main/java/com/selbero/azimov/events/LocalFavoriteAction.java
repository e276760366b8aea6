/*
 * A favorite action stored on the device. Choosing a status settles the new status, reports it to
 * the toggle callback and sends analytics. getUrl and getKey give the conflict messages for
 * unfavoriting and favoriting.
 */
package com.selbero.azimov.events;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.favorites.FavoriteStatus;
import com.selbero.azimov.listeners.LocalFavoriteClickListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

import app.config.SemanticStrings;

public class LocalFavoriteAction extends FavoriteAction {

    public LocalFavoriteAction(DataObject item) {
        super(item);
    }

    @Override
    public String getUrl() {
        return SemanticStrings.favoriteConflictAlertMessageUnfavorite();
    }

    @Override
    public String getKey() {
        return SemanticStrings.favoriteConflictAlertMessageFavorite();
    }

    @Override
    public FavoriteStatus createStatusView(final ToggleCallback callback, final Activity activity, final int oldStatus) {
        FavoriteStatus status;

        // Code 2 always refreshes. Otherwise a refresh runs only when the stored status does not
        // match the old code. For example, old 1 with stored FAVORITED keeps the fetched status,
        // while old 0 with stored FAVORITED refreshes.
        if (oldStatus == 2) {
            status = refreshStatus();
        } else {
            status = fetchStatus();
            if (!(status == FavoriteStatus.FAVORITED && oldStatus == 1) && !(status == FavoriteStatus.UNFAVORITED && oldStatus == 0)) {
                status = refreshStatus();
            }
        }

        if (callback != null) {
            // The callback gets true only for FAVORITED.
            callback.onToggle(status == FavoriteStatus.FAVORITED);
        }

        // Analytics are sent on every call, even when the status did not change.
        publishStatus(item, status);
        return status;
    }

    @Override
    public View.OnClickListener createClickListener(final FragmentActivity activity, final FavoriteView view) {
        return new LocalFavoriteClickListener(this, activity, view);
    }

}
