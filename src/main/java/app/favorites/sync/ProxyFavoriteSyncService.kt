/*
 * Sends favorites to the proxy API from the injected factory and turns a missing body or a
 * malformed JSON reply into a ProxyFavsResponse with status 400, which ProxyFavoriteSyncApi treats
 * as failure.
 */
package app.favorites.sync

import app.core.proxy.favs.ProxyFavsService
import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.request.ProxyFavsRequestBody
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.pritelor.proxy.retrofit.ProxyApiClientFactory
import com.squareup.moshi.JsonDataException

class ProxyFavoriteSyncService(
    private val proxyApiServiceProvider: ProxyApiClientFactory = ProxyApiClientFactory(),
) : ProxyFavsService {

    override suspend fun postFavs(
        userId: String,
        token: String,
        favs: List<ProxyFavsItem>,
    ): ProxyFavsResponse {
        // A new client and config are obtained on every call; the config supplies the version and
        // event code sent with the user id, token and items.
        val proxyApi = proxyApiServiceProvider.createApi()
        val configInfo = proxyApiServiceProvider.getConfigInfo()
        return try {
            proxyApi.postFavs(
                configInfo.version,
                configInfo.eventCode,
                ProxyFavsRequestBody(userId, token, favs),
            ).body() ?: ProxyFavsResponse("Missing response body.", emptyList(), 400)
        } catch (exception: JsonDataException) {
            ProxyFavsResponse("Unexpected response format ${exception.message}", emptyList(), 400)
        }
    }
}
