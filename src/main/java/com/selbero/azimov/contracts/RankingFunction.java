/*
 * Scores a DataObject together with its FavoriteStatus as an int rank.
 */
package com.selbero.azimov.contracts;

import com.selbero.azimov.favorites.FavoriteStatus;
import com.selbero.azimov.model.DataObject;

public interface RankingFunction {
    int rank(FavoriteStatus status, DataObject item);
}
