/*
 * Declares the suspend Retrofit endpoints of the proxy backend. Every call returns a raw Response,
 * so an HTTP error status does not throw, and the caller reads either the body or the error body.
 * ProxyApiService can do that for the registration and meeting responses. Version, event code and
 * SSO values come from ProxyApiConfigInfo, and ProxyApiClientFactory supplies the base URL. GET
 * calls identify the user through sso_id and sso_token query parameters, while POST, PUT and PATCH
 * calls carry their data in a request body.
 */
package com.pritelor.proxy.retrofit

import com.pritelor.proxy.auth.data.request.ProxyAuthRequestBody
import com.pritelor.proxy.auth.data.response.ProxyAuthResponse
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeRequest
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeResponse
import com.pritelor.proxy.favs.data.request.ProxyFavsRequestBody
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.pritelor.proxy.meeting.ProxyMeetingResponse
import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import com.pritelor.proxy.websurvey.ProxyWebSurveyResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * ProxyApi class is an entrypoint for calls to Proxy End Points.
 */
interface ProxyApi {

    /**
     * The version is fixed at v1 here, and the path has no leading slash, so Retrofit resolves it
     * relative to the base URL's path instead of replacing that path.
     */
    @GET("v1/websurveys/{event_code}")
    suspend fun getWebSurvey(
        @Path("event_code") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String
    ): Response<ProxyWebSurveyResponse>

    /**
     * A leading slash makes Retrofit resolve the path from the host root, dropping any path
     * segment in the base URL; the same holds for each "/{version}" endpoint below.
     */
    @POST("/{version}/favs/{event_code}")
    suspend fun postFavs(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Body data: ProxyFavsRequestBody
    ): Response<ProxyFavsResponse>

    @PUT("/{version}/registrations/{event_code}")
    suspend fun putRegistrationDropSwap(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Body data: ProxyRegistrationDropSwapRequest
    ): Response<ProxyRegistrationDropSwapResponse>

    /**
     * Error responses from this call can still be decoded into ProxyRegistrationGetResponse by
     * ProxyApiService.getRegistration.
     */
    @GET("/{version}/registrations/{event_code}")
    suspend fun getRegistration(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String,
    ): Response<ProxyRegistrationGetResponse>

    @POST("/{version}/auth/{event_code}")
    suspend fun postAuth(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Body data: ProxyAuthRequestBody
    ): Response<ProxyAuthResponse>

    /**
     * The action segment is inserted as given, so one request body type serves every action passed
     * in.
     */
    @PATCH("/{version}/registrations/{event_code}/{action}")
    suspend fun patchRegistration(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Path("action") action: String,
        @Body data: ProxyRegistrationRequest
    ): Response<ProxyRegistrationResponse>

    /**
     * Both type and subtype are non-null Strings, so Retrofit always sends them as query
     * parameters.
     */
    @GET("/{version}/recommendations/{event_code}")
    suspend fun getRecommendations(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String,
        @Query("type") type: String,
        @Query("subtype") subType: String
    ): Response<ProxyRecommendationsResponse>

    @GET("/{version}/meetings/{event_code}")
    suspend fun getMeetings(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String
    ): Response<ProxyMeetingResponse>

    /**
     * Retrofit matches parameters by annotation, not position, so the body coming before the event
     * code does not change the request; like the web survey call, the path is relative and pinned
     * to v1.
     */
    @POST("v1/contact_me/{event_code}")
    suspend fun postContactMe(
        @Body data: ProxySubmitContactMeRequest,
        @Path("event_code") eventCode: String,
    ): Response<ProxySubmitContactMeResponse>
}
