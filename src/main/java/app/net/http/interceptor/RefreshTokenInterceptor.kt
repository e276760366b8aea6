package app.net.http.interceptor

import android.net.Uri
import app.component.shortcut.AppInfoProvider
import com.pritelor.core.user.CredentialResolver
import com.pritelor.core.user.UserAccount2
import com.pritelor.core.user.UserCredential
import com.pritelor.core.user.UserManager
import com.google.gson.JsonObject
import com.selbero.azimov.contracts.BooleanCallback
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.JsonResponseHandler
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.internal.closeQuietly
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
        private val autoLogin: suspend () -> Boolean? = DEFAULT_AUTO_LOGIN) : Interceptor {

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

    private fun buildRefreshBody(credential: UserCredential): RequestBody {
        val jsonObject = JsonObject().apply {
            addProperty("token", credential.token)
            addProperty("refresh", credential.refreshToken)
        }
        return jsonObject.toString().toRequestBody(ApiHttpClient.jsonMediaType)
    }

    @Throws(IOException::class)
    private fun refreshToken(user: UserAccount2, credential: UserCredential): Response {
        val httpRequest = Request.Builder()
            .url(Uri.parse(baseUrl).buildUpon().path("/v1/live/authenticate/").build().toString())
            .post(buildRefreshBody(credential))
            .build()

        val response = httpClient.newCall(httpRequest).execute()

        val eventCode = appInfoProvider.createAppInfo().eventCode


        if(response.isSuccessful) {
            if(eventCode != null) {
                saveProfileCompat.handleResponse(eventCode, response)
            }
        } else if(response.code in 400..499) {
            userManager.removeCredential(user.serial, eventCode, credential)
            // runBlocking holds this thread, and with it the lock in intercept(), until autoLogin returns.
            if(runBlocking { autoLogin() } == true) {
                response.closeQuietly()
                //Return a "custom" dummy response to indicate this has been dealt with
                return Response.Builder()
                        .protocol(Protocol.HTTP_1_1)
                        .request(httpRequest)
                        .message("success")
                        .body(ByteArray(0).toResponseBody()).code(200).build()
            }
        }

        return response
    }

    //On a 401, refreshes the token for the matching credential, otherwise retries with the current token
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request =  chain.request()
        val authHeaderValue = request.header("Authorization")

        // "Bearer abc" gives "abc"; with no Authorization header the id is null.
        val requestTokenId = authHeaderValue?.replace("Bearer", "")?.trim()

        val response = chain.proceed(request)
        if (response.code == 401) {
            var refreshedResponse: Response? = null
            response.closeQuietly()
            //Prevent race conditions on the synchronous refresh
            synchronized (Companion) {
                // The lock is the companion object, shared by every instance, so only one refresh
                // runs at a time process-wide.
                val account = userManager.getState()

                val credential = account?.let { CredentialResolver.fromAccount(it) }
                //The requestTokenId indicates the request we responded from, if it differs from the one we have
                //handle differently...

                //Retry refresh only if we have valid account etc and access matches, that we responded from
                if (account != null
                        && credential != null
                        && credential.token == requestTokenId) {

                    try {
                        refreshedResponse = refreshToken(account, credential)
                        if(!refreshedResponse.isSuccessful) {
                            if(refreshedResponse.code in 400..499) {
                                userManager.clearState()
                            }
                        }
                    } finally {
                        if(refreshedResponse != null) {
                            refreshedResponse.closeQuietly()
                        }
                    }
                    // refreshedResponse is set whenever refreshToken returns, so after a refresh
                    // the original request is retried with the current token; a thrown
                    // exception propagates.
                    if(refreshedResponse != null) {
                        return accessTokenInterceptor.intercept(chain)
                    }
                }
            }
            // Reached when no refresh ran, e.g. another request already swapped the token; the
            // retry re-reads the current token.
            return accessTokenInterceptor.intercept(chain)
        }

        return response
    }
}
