package com.pritelor.proxy.registration

import app.proxy2.ProxyConfig
import com.selbero.azimov.services.FavoriteSyncApi

/**
 * Favorites sync while the proxy keeps registrations: favorites still go to the eventbase server
 * unless CONFIG_sync_push_favorites_to_eb turns that off.
 */
class RegistrationFavoriteSyncApi : FavoriteSyncApi() {

    override fun isFeatureEnabled(): Boolean = ProxyConfig().isPushFavoritesToEb && super.isFeatureEnabled()
}
