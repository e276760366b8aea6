package com.selbero.azimov.favorites;

/**
 * The favorite state of an item: favorited, unfavorited, not set, a change still pending, hidden
 * (NoFavoriteAction) or not favoritable; a ranked favorite (FavoriteRowAction) carries its rank.
 */
public enum FavoriteStatus {
    FAVORITED, UNFAVORITED, UNSET, PENDING, HIDDEN, UNFAVORITABLE;

    private int rank;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
