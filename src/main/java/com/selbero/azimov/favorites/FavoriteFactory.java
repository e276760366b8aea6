package com.selbero.azimov.favorites;

/**
 * Product hook for how items are favorited (ProductManager.getFavoriteFactory); the proxy product
 * supplies its own when registrations stand in for favorites.
 */
public class FavoriteFactory {
}
