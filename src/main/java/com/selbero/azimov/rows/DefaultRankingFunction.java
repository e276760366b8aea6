package com.selbero.azimov.rows;

import com.selbero.azimov.DrawableIds;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.contracts.RankingFunction;
import com.selbero.azimov.favorites.FavoriteStatus;
import com.selbero.azimov.model.DataObject;

/**
 * The default favorite icon of an item: the favorite icon when favorited, else the unranked one.
 */
public class DefaultRankingFunction implements RankingFunction {

    @Override
    public int rank(FavoriteStatus status, DataObject item) {
        return status == FavoriteStatus.FAVORITED ? DrawableIds.iconFavorite : ResourceIds.iconUnranked;
    }
}
