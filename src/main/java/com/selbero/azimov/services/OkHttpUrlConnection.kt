/*
 * Adapts the HttpURLConnection API onto OkHttp. Before connect(), setters collect headers in a
 * Request.Builder and client options in the OkHttpClient.Builder, and anything written to
 * getOutputStream() collects in an in-memory buffer. connect() runs once: it turns that buffer
 * into the body when doOutput is set, builds a fresh client and executes the call synchronously.
 * Response getters then read the stored Response, so they throw IOException until connect() has
 * run. getInputStream and getErrorStream are the exceptions, because they connect first.
 */
package com.selbero.azimov.services

import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.closeQuietly
import okio.Buffer
import okio.BufferedSink
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class OkHttpUrlConnection(url: URL, private val clientBuilder: OkHttpClient.Builder) : HttpURLConnection(url) {

    private val requestBuilder = Request.Builder().url(url)
    private var response: Response? = null
    private var request: Request? = null
    private lateinit var call: Call

    /**
     * Holds everything written through getOutputStream until connect() sends it; writing the body
     * drains it.
     */
    private val requestBuffer = Buffer()
    // are we running or not
    private val ran = AtomicBoolean()

    /**
     * Before connect() request is null, so this builds a fresh snapshot from the builder;
     * afterwards it returns the request that was actually sent.
     */
    private fun buildRequest(): Request = (request ?: requestBuilder.build())

    private fun requireResponse(): Response = response ?: throw IOException("No response")

    // whether the response is expected to carry a body
    private fun hasResponseBody(response: Response): Boolean {
        val requestMethod = response.request.method
        if ((requestMethod == "HEAD")) {
            return false
        }
        val responseCode = response.code
        // A body is expected for codes below 100 or from 200 up, except 204 and 304. For example,
        // 204 gives false, 200 gives true and 150 gives false. A Content-Length of -1 or chunked
        // Transfer-Encoding gives true whatever the code.
        return ((((responseCode < 100) || (responseCode >= HttpURLConnection.HTTP_OK)) && (responseCode != HttpURLConnection.HTTP_NO_CONTENT)) && (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED)) || ((response.headers
                ["Content-Length"]?.toLongOrNull() == -1L) || ("chunked".equals(response.header("Transfer-Encoding"), ignoreCase = true)))
    }

    /**
     * Appends another value for key and keeps earlier ones, unlike setRequestProperty; a null key
     * or value is ignored.
     */
    override fun addRequestProperty(key: String?, value: String?) {
        if (key != null && value != null) {
            requestBuilder.addHeader(key, value)
        }
    }

    override fun connect() {
        if (!ran.getAndSet(true)) { // only run if call isn't already running
            connected = true

            // if output is enabled, set the request body as a naive buffer
            if (doOutput) {
                // The body reads the buffer only when OkHttp writes the request, and connect()
                // sends it synchronously, so all output must be written before connect().
                requestBuilder.method(method, object : RequestBody() {
                    override fun contentLength(): Long = requestBuffer.size
                    // Content-Type comes from the request headers, so it must be set as a request
                    // property; without it the body has no media type.
                    override fun contentType(): MediaType? = buildRequest().headers["Content-Type"]?.let { it.toMediaType() }
                    override fun writeTo(sink: BufferedSink) {
                        sink.writeAll(requestBuffer)
                    }
                    // writeAll drains the buffer, so the body cannot be written twice and must not
                    // be replayed.
                    override fun isOneShot(): Boolean = true
                })
            }

            // perform the actual request
            request = requestBuilder.build()
            // A new client is built from clientBuilder here, so timeout, redirect and proxy
            // settings only take effect if made before connect().
            call = clientBuilder.build().newCall(request!!)
            response = call.execute()
        }
    }

    override fun disconnect() {
        // call is initialized only by connect(), and reading an uninitialized lateinit throws, so
        // this check lets disconnect run before connect.
        if (::call.isInitialized) call.cancel()
        if (response != null) {
            response!!.closeQuietly()
        }
    }

    override fun getErrorStream(): InputStream? {
        connect()
        val currentResponse = requireResponse()
        // Only a response outside 200..299 whose body is expected yields a stream; a success or a
        // bodiless reply returns null.
        if (hasResponseBody(currentResponse) && !currentResponse.isSuccessful) {
            return currentResponse.body?.byteStream()
        }
        return null
    }

    override fun getHeaderField(name: String?): String? = name?.let(requireResponse()::header)

    override fun getHeaderFieldKey(index: Int): String? = requireResponse().headers.name(index)

    override fun getHeaderFields(): Map<String, List<String>> = requireResponse().headers.toMultimap().toMap()

    /**
     * connect() does nothing after its first call; a response without a body throws an IOException
     * with no message.
     */
    override fun getInputStream(): InputStream =
            connect().let { requireResponse().body?.byteStream() ?: throw IOException() }

    override fun getOutputStream(): OutputStream {
        return requestBuffer.outputStream()
    }

    /**
     * Read from the built request, so once connect() has run these are the headers actually sent.
     */
    override fun getRequestProperties(): Map<String, List<String>> = buildRequest().headers.toMultimap()

    override fun getRequestProperty(key: String?): String? = key?.let(buildRequest().headers::get)

    @Throws(IOException::class)
    override fun getResponseCode(): Int = requireResponse().code

    override fun getResponseMessage(): String = requireResponse().message

    /**
     * Updates the superclass value, so getConnectTimeout still reports it, and the builder, which
     * matters only before connect().
     */
    override fun setConnectTimeout(timeout: Int) {
        super.setConnectTimeout(timeout)
        clientBuilder.connectTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
    }

    override fun setInstanceFollowRedirects(followRedirects: Boolean) {
        super.setInstanceFollowRedirects(followRedirects)
        clientBuilder.followRedirects(followRedirects)
    }

    override fun setReadTimeout(timeout: Int) {
        super.setReadTimeout(timeout)
        clientBuilder.readTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
    }

    override fun setRequestProperty(key: String?, value: String?) {
        if (key != null && value != null) {
            requestBuilder.header(key, value)
        }
    }

    override fun setUseCaches(useCaches: Boolean) {
        super.setUseCaches(useCaches)
        // Only false changes the request by adding a no-cache directive; true leaves any existing
        // cache control as it is.
        if (!useCaches) {
            val cacheBuilder = CacheControl.Builder()
            cacheBuilder.noCache()
            requestBuilder.cacheControl(cacheBuilder.build())
        }
    }

    override fun toString(): String = buildRequest().toString()

    /**
     * Builds a client just to read its proxy, so this is true only when a proxy was set on the
     * builder.
     */
    override fun usingProxy(): Boolean = clientBuilder.build().proxy != null

    override fun getHeaderField(index: Int): String? = requireResponse().headers.value(index)
}
