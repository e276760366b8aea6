/*
 * Bridges OkHttp's asynchronous callback into a suspended coroutine, so a network call can be
 * awaited like an ordinary result.
 */
package app.database.data

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ResumeCallback(
        private val continuation: Continuation<Response>
) : Callback {

    override fun onResponse(call: Call, response: Response) {
        continuation.resume(response)
    }

    override fun onFailure(call: Call, e: IOException) {
        // Rethrows the network error at the awaiting suspension point.
        continuation.resumeWithException(e)
    }

}
