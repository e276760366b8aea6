/*
 * Parses an HTTP response body as JSON and hands it, with the token and a header-only view of the
 * response, to SyncLoginRequest.processUser. The body string is read once. A missing body returns
 * quietly and malformed JSON is swallowed, so callers learn of neither.
 */
package com.selbero.azimov.services

import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection

open class JsonResponseHandler {

    private val jsonParser: SyncLoginRequest = SyncLoginRequest(NoOpRequestListener())

    @Throws(IOException::class)
    open fun handleResponse(token: String?, response: Response) {
        val body = response.body?.string()
        if (body == null) {
            return
        }
        try {
            val json = JSONObject(body)
            val connection = ResponseUrlConnection(response)
            jsonParser.processUser(json, token, connection)
        } catch (ignored: JSONException) {
            // ignore
        }
    }

    /**
     * Wraps an OkHttp Response as an HttpURLConnection so header lookups reach the response;
     * connect and disconnect do nothing.
     */
    private class ResponseUrlConnection(private val response: Response) : HttpURLConnection(response.request.url.toUrl()) {
        override fun getHeaderField(name: String): String? =
                response.header(name)

        override fun connect() {}

        override fun disconnect() {}

        override fun usingProxy(): Boolean = false
    }

    private class NoOpRequestListener : SyncLoginRequest.SyncLoginCallback {
        override fun onResult(success: Boolean, code: Int) {}

        override fun onFinished() {}
    }
}
