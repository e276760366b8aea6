/*
 * Attaches four proxy headers to each outgoing OkHttp request: a fresh UUID, an HMAC-SHA256
 * signature over that UUID and the event code, a bearer token and the cluster group. getHeaders
 * builds the map and can also be called directly; intercept copies that map onto the request
 * before proceeding. When app info has no cluster group, the current event is loaded in a blocking
 * call and app info is read once more. If the group is still missing, MissingClusterGroupException
 * is thrown.
 */
package com.pritelor.proxy.data

import app.catalog.CatalogProvider
import app.component.shortcut.AppInfoProvider
import com.pritelor.core.user.CredentialResolver
import com.pritelor.core.user.UserManager
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.ParseUtils
import io.reactivex.functions.Function
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.UUID

/**
 *  Adds the proxy headers to every request.
 *  Throws MissingClusterGroupException when no cluster group can be resolved.
 */
class ProxyHeaderInterceptor(private val appInfoProvider: AppInfoProvider,
                             private val userManager: UserManager,
                             private val megComponent: CatalogProvider,
                             private val uuidProvider: () -> String = { UUID.randomUUID().toString()}): Interceptor, ProxyRequestInterceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        // addHeader appends rather than replaces, so a header already present on the request gains
        // a second value.
        getHeaders().forEach { (name, value) ->
            request.addHeader(name, value)
        }
        return chain.proceed(request.build())
    }

    @Throws(MissingClusterGroupException::class)
    fun getHeaders(): Map<String, String> {
        // A single UUID per call feeds both the X-UUID header and the HMAC input, so the two
        // headers always match.
        val uuid = uuidProvider()
        val eventId = appInfoProvider.createAppInfo().eventCode
        val token = CredentialResolver.getCredential(userManager)?.token
        val clusterGroup = fetchClusterGroup()

        return mapOf(
                PROXY_HEADER_UUID to uuid,
                PROXY_HEADER_AUTHORIZATION to computeHmac(uuid, eventId.orEmpty()),
                PROXY_HEADER_TOKEN to "Bearer $token",
                PROXY_HEADER_CLUSTER_GROUP to clusterGroup
        )
    }


    // Signs the string "uuid:appId" with HmacSHA256; a null event code yields "uuid:" as input. On
    // an unknown algorithm or an invalid key, the error is logged verbosely and an empty string is
    // returned. The request then still carries an empty authorization header.
    private fun computeHmac(uuid: String, appId: String): String {
        val key = "PROXY_HMAC_KEY_PLACEHOLDER"
        var result = ""
        try {
            result = ParseUtils.hmac(key, "$uuid:$appId", "HmacSHA256")
        } catch (e : NoSuchAlgorithmException) {
            LogUtil.logVerbose(TAG, "Error generating HMAC key: ${e.message}")

        }catch (e : InvalidKeyException) {
            LogUtil.logVerbose(TAG, "Error generating HMAC key: ${e.message}")
        }

        return result

    }

    @Throws(MissingClusterGroupException::class)
    private fun fetchClusterGroup(): String {
        var clusterGroup = appInfoProvider.createAppInfo().clusterGroup
        // This block blocks the calling thread until the current event emits or fails, then
        // re-reads app info only if that succeeded.
        if (clusterGroup.isNullOrEmpty()) {
            val eventUseCase = megComponent.eventUseCase
            // On error, the result comes from clearEvent, and it falls back to false if clearing
            // also fails.
            val consumeEvent= eventUseCase.currentEvent().firstOrError().map {
                // Any success is a pass.
                true
            }.onErrorResumeNext(Function {
                // Any throwable is a fail.
                megComponent.eventUseCase.clearEvent().onErrorReturnItem(false)
            }).toFuture().get()

            if (consumeEvent) {
                clusterGroup = appInfoProvider.createAppInfo().clusterGroup
            }
        }
        // A null or empty group aborts header building. Inside intercept this surfaces to the
        // caller as an IOException from the call.
        if (clusterGroup.isNullOrEmpty()) {
           throw MissingClusterGroupException()
        }
        return clusterGroup!!
    }
    companion object {
        private const val TAG = "ProxyHeaderInterceptor"
        private const val PROXY_HEADER_UUID = "X-UUID"
        private const val PROXY_HEADER_AUTHORIZATION = "X-EB-Authorization"
        private const val PROXY_HEADER_TOKEN = "X-EB-Token"
        private const val PROXY_HEADER_CLUSTER_GROUP = "X-EB-cluster-group"
    }
}
