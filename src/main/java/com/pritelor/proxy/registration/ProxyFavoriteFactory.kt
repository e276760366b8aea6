package com.pritelor.proxy.registration

import com.selbero.azimov.favorites.FavoriteFactory

/**
 * Favorite factory of the proxy product when the proxy keeps registrations.
 */
class ProxyFavoriteFactory : FavoriteFactory()
