/*
 * Turns an already received ProxyApi Response into its parsed body. Callers get one nullable
 * result whether the server answered with success or with an error payload of the same shape.
 */
package com.pritelor.proxy.retrofit

import com.pritelor.proxy.meeting.ProxyMeetingResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import retrofit2.Response

/**
 * An interface reading bodies of ProxyApi (Retrofit service) responses with `suspend` methods.
 */
interface ProxyApiService {
    /**
     * Returns null when neither the body nor the error body yields a value.
     */
    suspend fun getRegistration(response: Response<ProxyRegistrationGetResponse>): ProxyRegistrationGetResponse?
    suspend fun getRegistrationDropSwap(response: Response<ProxyRegistrationDropSwapResponse>): ProxyRegistrationDropSwapResponse?
    suspend fun getMeeting(response: Response<ProxyMeetingResponse>): ProxyMeetingResponse?
    suspend fun updateRegistration(response: Response<ProxyRegistrationResponse>): ProxyRegistrationResponse?
}
