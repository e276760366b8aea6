package com.selbero.azimov.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.contracts.FavoriteItem;
import com.selbero.azimov.favorites.FavoriteStatus;
import com.selbero.azimov.view.FavoriteView;

/**
 * Click on a favourite toggle: hands the item's current state (1 favorited, else 0) to
 * createStatusView, which changes it; the toggle's icon follows the result.
 */
public class FavoriteClickListener implements View.OnClickListener {

    private final FavoriteItem favorite;
    private final FragmentActivity activity;
    private final FavoriteView view;

    public FavoriteClickListener(FavoriteItem favorite, FragmentActivity activity, FavoriteView view) {
        this.favorite = favorite;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        int oldStatus = favorite.getStatus() == FavoriteStatus.FAVORITED ? 1 : 0;
        favorite.createStatusView(isChecked -> view.setImageDrawable(favorite.getIcon()), activity, oldStatus);
    }
}
