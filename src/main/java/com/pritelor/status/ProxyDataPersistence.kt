package com.pritelor.status

import com.pritelor.proxy.retrofit.ProxyApiClientFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fills the store from the proxy's registrations (GET /{version}/registrations/{event_code}); a
 * failed or logged-out fetch leaves the store as it was.
 */
class ProxyDataPersistence(
    private val store: ProxyDataStore,
    private val factory: ProxyApiClientFactory = ProxyApiClientFactory()
) {

    fun refresh() {
        if (!factory.hasSsoCredentials()) return
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                val info = factory.getConfigInfo()
                factory.createApi().getRegistration(info.version, info.eventCode, info.ssoId, info.ssoToken).body()
                    ?.data?.registrations?.let { list -> store.replaceAll(list.associate { it.objectId to it.status }) }
            }
        }
    }
}
