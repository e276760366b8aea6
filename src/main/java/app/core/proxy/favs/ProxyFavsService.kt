/*
 * Declares a suspending call posting ProxyFavsItem entries with SSO id and token, returning
 * ProxyFavsResponse.
 */
package app.core.proxy.favs

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse

interface ProxyFavsService {
    suspend fun postFavs(
        ssoId: String,
        ssoToken: String,
        items: List<ProxyFavsItem>
    ): ProxyFavsResponse
}
