/*
 * Converts any exception thrown further down the chain into a synthetic HTTP response. The
 * response body is a JSON object with a single msg field, so callers receive an error status
 * instead of an exception.
 */
package com.pritelor.proxy.data

import com.selbero.azimov.agenda.LogUtil
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * Turns exceptions thrown while proceeding with a request into error responses
 * carrying a JSON body with the error message.
 */
class ProxyNetworkErrorInterceptor: Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()

        try {
            return chain.proceed(request.build())
        }catch (ex: Exception) {

            LogUtil.logDebug(TAG,"A network error occurred. Message: ${ex.message}")
            val defaultErrorJson = buildErrorJson("Unable to connect to server. Please try again later.")

            // Defaults to 400 with the generic connection message for any exception not matched
            // below.
            var responseCode = 400
            var responseBody = defaultErrorJson.toString()

            // Connect and TLS handshake failures give 503 with the generic message. Socket
            // timeouts give 408 with the body {"msg":"Timeout occurred. Please try again later."}.
            when (ex) {
                is ConnectException, is SSLHandshakeException -> {
                    responseCode = 503

                    responseBody = defaultErrorJson.toString()
                }
                is SocketTimeoutException -> {
                    responseCode = 408
                    responseBody = buildErrorJson("Timeout occurred. Please try again later.").toString()
                }
            }

            // The response uses the original request rather than the rebuilt copy. It reports
            // HTTP/2 whatever connection was attempted, and the JSON text doubles as the status
            // message.
            return Response.Builder()
                    .code(responseCode)
                    .body(responseBody.toResponseBody())
                    .message(responseBody)
                    .protocol(Protocol.HTTP_2)
                    .request(chain.request())
                    .build()

        }
    }

    private fun buildErrorJson(msg: String): JSONObject {
        return JSONObject()
                .put("msg", msg)

    }

    companion object {
        private const val TAG = "ProxyNetworkErrorInterceptor"
    }
}
