/*
 * Sends one session registration change to the proxy as a RegistrationRequest. resolveUrl and
 * getRequestBody build a PATCH from the config info, and execute sends it through httpClient with
 * the header interceptor and keeps the reply text. onResponse turns that text into the result it
 * notifies, and parseResult reads a connection's body through the same parse. The config info is
 * read lazily and reused for the URL and the body.
 */
package com.pritelor.proxy.registration

import app.proxy2.ProxyConfig
import com.pritelor.proxy.data.ProxyHeaderInterceptor
import com.pritelor.proxy.retrofit.ProxyApiClientFactory
import com.selbero.azimov.services.RegistrationRequest
import com.selbero.azimov.services.RegistrationState
import java.net.HttpURLConnection
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Registers or unregisters one session on the proxy: PATCH /{version}/registrations/{event_code}/register|unregister
 * with {sso_id, sso_token, data: {object_id, type}}; the reply's data.status is the new state. Sent with OkHttp, as
 * HttpURLConnection has no PATCH.
 */
class ProxyRegistrationService(
    private val config: ProxyConfig,
    private val headers: ProxyHeaderInterceptor
) : RegistrationRequest() {

    /**
     * Read once, on the first use by resolveUrl or getRequestBody, then kept for the rest of this
     * request.
     */
    private val info by lazy { ProxyApiClientFactory(config).getConfigInfo() }
    /**
     * Written by execute and read by onResponse; it stays null when the call throws before the
     * body is read.
     */
    private var reply: String? = null

    /**
     * registered is the wanted state; trimEnd avoids a double slash, so host "h/" with version v1
     * and event e gives "h/v1/registrations/e/register".
     */
    override fun resolveUrl(): String =
        "${config.host.trimEnd('/')}/${info.version}/registrations/${info.eventCode}/${if (registered) "register" else "unregister"}"

    override fun getRequestBody(): Any = JSONObject()
        .put("sso_id", info.ssoId)
        .put("sso_token", info.ssoToken)
        .put("data", JSONObject().put("object_id", entityId).put("type", "session"))
        .toString()

    /**
     * Any exception while building or sending the call gives false instead of propagating.
     */
    override fun execute(): Boolean = runCatching {
        val body = requestBody.toString().toRequestBody("application/json".toMediaType())
        // use closes the response once the body is read; the result is true only for a 2xx code.
        httpClient.addInterceptor(headers).build()
            .newCall(Request.Builder().url(resolveUrl()).patch(body).build()).execute()
            .use { reply = it.body?.string(); it.isSuccessful }
    }.getOrDefault(false)

    override fun parseResult(connection: HttpURLConnection): RegistrationResult = parse(readResponseBody(connection))

    private fun parse(body: String?): RegistrationResult {
        // A null body, unreadable JSON or no data object falls back to the state that was asked
        // for.
        val status = body?.let { runCatching { JSONObject(it).optJSONObject("data")?.optString("status") }.getOrNull() }
            ?: return RegistrationResult(registered, if (registered) RegistrationState.REGISTERED else RegistrationState.UNREGISTERED)
        // Comparisons ignore case: "WaitListed" counts as registered, and so does a missing
        // status, which optString gives as "".
        val isRegistered = !status.equals("NotRegistered", true) && !status.equals("CannotRegister", true)
        return RegistrationResult(isRegistered, if (isRegistered) RegistrationState.REGISTERED else RegistrationState.UNREGISTERED)
    }

    /** A failed call leaves the session as it was before the request. */
    override fun onResponse(wasSuccess: Boolean) {
        // On success the stored reply is parsed; on failure a wanted registration reports
        // UNREGISTERED.
        notifyResult(
            if (wasSuccess) parse(reply)
            else RegistrationResult(!registered, if (registered) RegistrationState.UNREGISTERED else RegistrationState.REGISTERED)
        )
    }
}
