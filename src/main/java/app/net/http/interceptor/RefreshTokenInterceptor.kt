package app.net.http.interceptor

import android.net.Uri
import app.component.shortcut.AppInfoProvider
import com.pritelor.core.user.CredentialResolver
import com.pritelor.core.user.UserAccount
import com.pritelor.core.user.UserCredential
import com.pritelor.core.user.UserManager
import com.google.gson.JsonObject
import com.selbero.azimov.contracts.BooleanCallback
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.JsonResponseHandler
import i.d0
import i.e0
import i.f0
import i.g0
import i.h0
import i.z
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking

/**
 * autoLogin is injectable; a null result counts the same as false.
 */
class RefreshTokenInterceptor(
        private val userManager: UserManager,
        private val appInfoProvider: AppInfoProvider,
        private val accessTokenInterceptor: AuthHeaderInterceptor,
        private val baseUrl: String? = null,
        private val saveProfileCompat: JsonResponseHandler = JsonResponseHandler(),
        private val autoLogin: suspend () -> Boolean? = DEFAULT_AUTO_LOGIN) : z {

    companion object {
        // Waits for the attendee service to report the result through its callback
        private val DEFAULT_AUTO_LOGIN: suspend () -> Boolean? = {
            suspendCoroutine { cont ->
                AttendeeApi.getInstance().onLoginFailed(object: BooleanCallback {
                    override fun onResult(value: Boolean?) {
                        cont.resume(value)
                    }
                }, true)
            }
        }
    }

    /**
     * The refresh call uses its own client without this interceptor, so a 401 from the refresh
     * endpoint can't re-enter this refresh logic.
     */
    private val httpClient = ApiHttpClient.ClientBuilder()
        .withCertificatePinning()
        .withInfoHeaders(appInfoProvider)
        .withAuthHeader(userManager)
        .withTokenAuthenticator(userManager)
        .build()

    private fun buildRefreshBody(credential: UserCredential): f0 {
        val jsonObject = JsonObject().apply {
            addProperty("token", credential.token)
            addProperty("refresh", credential.refreshToken)
        }
        return f0.a_4.b(jsonObject.toString(), ApiHttpClient.jsonMediaType)
    }

    @Throws(IOException::class)
    private fun refreshToken(user: UserAccount, credential: UserCredential): g0 {
        val httpRequest = e0.a()
            .k(Uri.parse(baseUrl).buildUpon().path("/v1/live/authenticate/").build().toString())
            .h(buildRefreshBody(credential))
            .b()

        val response = httpClient.a(httpRequest).execute()

        val eventCode = appInfoProvider.createAppInfo().eventCode


        if(response.q()) {
            if(eventCode != null) {
                saveProfileCompat.handleResponse(eventCode, response)
            }
        } else if(response.f() >= 400) {
            userManager.removeCredential(user.getUserId(), eventCode, credential)
            // runBlocking holds this thread, and with it the lock in a(), until autoLogin returns.
            if(runBlocking { autoLogin() } == true) {
                //Return a "custom" dummy response to indicate this has been dealt with
                return g0.a()
                        .p(d0.HTTP_1_1)
                        .r(httpRequest)
                        .m("success")
                        .b(h0.b_2.f(h0.g, ByteArray(0), null, 1, null)).g(200).c()
            }
        }

        return response
    }

    //On a 401, refreshes the token for the matching credential, otherwise retries with the current token
    @Throws(IOException::class)
    override fun a(chain: z.a): g0 {
        val request =  chain.c()
        val authHeaderValue = request.d("Authorization")

        // "Bearer abc" gives "abc"; with no Authorization header the id is null.
        val requestTokenId = authHeaderValue?.replace("Bearer", "")?.trim()

        val response = chain.a(request)
        if (response.f() == 401) {
            var refreshedResponse: g0? = null
            i.k0.b_2.j(response)
            //Prevent race conditions on the synchronous refresh
            synchronized (Companion) {
                // The lock is the companion object, shared by every instance, so only one refresh
                // runs at a time process-wide.
                val account = userManager.getState()

                val credential = account?.let { CredentialResolver.fromAccount(it) }
                //The tokenId indicates the request we responded from, if it differs from the one we have
                //handle differently...

                //Retry refresh only if we have valid account etc and access matches, that we responded from
                if (account != null
                        && credential != null
                        && credential.token == requestTokenId) {

                    try {
                        refreshedResponse = refreshToken(account, credential)
                        if(!refreshedResponse.q()) {
                            if(refreshedResponse.f() >= 400) {
                                userManager.clearState()
                            }
                        }
                    } finally {
                        if(refreshedResponse != null) {
                            i.k0.b_2.j(refreshedResponse)
                        }
                    }
                    // refreshedResponse is set whenever refreshToken returns, so after a refresh
                    // the caller gets that response, not a retry of the original request; a thrown
                    // exception propagates.
                    if(refreshedResponse != null) {
                        return refreshedResponse
                    }
                }
            }
            // Reached when no refresh ran, e.g. another request already swapped the token; the
            // retry re-reads the current token.
            val account = accessTokenInterceptor.a(chain)
            return account
        }

        return response
    }
}
