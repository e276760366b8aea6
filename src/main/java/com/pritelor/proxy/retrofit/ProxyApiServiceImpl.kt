/*
 * Implements ProxyApiService by returning the successful body when present; otherwise it decodes
 * the error body into the same response type using the Retrofit converter. All four methods repeat
 * these steps, each for its own type.
 */
package com.pritelor.proxy.retrofit

import com.pritelor.proxy.meeting.ProxyMeetingResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.Retrofit

/**
 * A class overriding [ProxyApiService].
 * Suspend methods of the service wrap the received response in [Dispatchers.IO].
 */
class ProxyApiServiceImpl(
    private val retrofit: Retrofit
) : ProxyApiService {

    override suspend fun getRegistration(response: Response<ProxyRegistrationGetResponse>)
            : ProxyRegistrationGetResponse? {
        // Retrofit sets body() only for a 2xx status; for a 404, say, it is null and the payload
        // sits in errorBody().
        val body = response.body()
        // Decoding reads the error stream, which can block, so it runs on the IO dispatcher.
        return body ?: withContext(Dispatchers.IO) {
            try {
                // A 2xx with no body, such as a 204, has no error body either, so the result is
                // null.
                response.errorBody()?.let {
                    // No annotations are passed, so the converter is picked by type alone; with
                    // the Moshi factory this parses a JSON error payload.
                    retrofit.responseBodyConverter<ProxyRegistrationGetResponse>(ProxyRegistrationGetResponse::class.java, arrayOf<Annotation>())
                        .convert(it)
                }
            } catch (error: Throwable) {
                // Any read or decoding failure, such as non-JSON error text, yields null instead
                // of propagating.
                null
            }
        }
    }

    override suspend fun getRegistrationDropSwap(response: Response<ProxyRegistrationDropSwapResponse>)
            : ProxyRegistrationDropSwapResponse? {
        val body = response.body()
        // Same fallback as getRegistration, decoding the error body as a drop-swap response.
        return body ?: withContext(Dispatchers.IO) {
            try {
                response.errorBody()?.let {
                    retrofit.responseBodyConverter<ProxyRegistrationDropSwapResponse>(ProxyRegistrationDropSwapResponse::class.java, arrayOf<Annotation>())
                        .convert(it)
                }
            } catch (error: Throwable) {
                null
            }
        }
    }

    override suspend fun getMeeting(response: Response<ProxyMeetingResponse>): ProxyMeetingResponse? {
        val body = response.body()
        return body ?: withContext(Dispatchers.IO) {
            try {
                response.errorBody()?.let {
                    // An error payload decodes only if its JSON fits ProxyMeetingResponse;
                    // otherwise the catch below returns null.
                    retrofit.responseBodyConverter<ProxyMeetingResponse>(ProxyMeetingResponse::class.java, arrayOf<Annotation>())
                        .convert(it)
                }
            } catch (error: Throwable) {
                null
            }
        }
    }

    override suspend fun updateRegistration(response: Response<ProxyRegistrationResponse>): ProxyRegistrationResponse? {
        val body = response.body()
        return body ?: withContext(Dispatchers.IO) {
            try {
                response.errorBody()?.let {
                    // The error body is decoded as the same type a successful update returns.
                    retrofit.responseBodyConverter<ProxyRegistrationResponse>(ProxyRegistrationResponse::class.java, arrayOf<Annotation>())
                        .convert(it)
                }
            } catch (error: Throwable) {
                null
            }
        }
    }
}
