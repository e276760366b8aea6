package com.selbero.azimov.favorites;

/**
 * The favorite state of an item: favorited, unfavorited, not set, a change still pending, hidden
 * (NoFavoriteAction) or not favoritable. A constant is shared by every item, so a ranked favorite
 * (FavoriteRowAction) keeps its rank itself.
 */
public enum FavoriteStatus {
    FAVORITED, UNFAVORITED, UNSET, PENDING, HIDDEN, UNFAVORITABLE;
}
