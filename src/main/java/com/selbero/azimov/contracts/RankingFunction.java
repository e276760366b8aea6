package com.selbero.azimov.contracts;

import com.selbero.azimov.common.FavoriteState;
import com.selbero.azimov.model.DataObject;

public interface RankingFunction {
    /**
     * Ranks may use the favorite state, the item, or both. No range is fixed.
     */
    int rank(FavoriteState status, DataObject item);
}
