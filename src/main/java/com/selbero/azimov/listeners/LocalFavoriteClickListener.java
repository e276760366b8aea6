package com.selbero.azimov.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.events.FavoriteAction;
import com.selbero.azimov.favorites.FavoriteStatus;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * Click on a local favourite toggle: flips the item's record on the device (onHide keeps it as a
 * favourite, onShow drops it), then createStatusView re-reads the new state (1 favorited, else
 * 0); the toggle's icon follows the result.
 */
public class LocalFavoriteClickListener implements View.OnClickListener {

    private final FavoriteAction favorite;
    private final FragmentActivity activity;
    private final FavoriteView view;

    public LocalFavoriteClickListener(FavoriteAction favorite, FragmentActivity activity, FavoriteView view) {
        this.favorite = favorite;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        boolean favorited = favorite.getStatus() != FavoriteStatus.FAVORITED;
        DataObject item = favorite.getItem();
        if (favorited) {
            item.onHide(activity);
        } else {
            item.onShow(activity);
        }
        favorite.createStatusView(isChecked -> view.setImageDrawable(favorite.getIcon()), activity, favorited ? 1 : 0);
    }
}
