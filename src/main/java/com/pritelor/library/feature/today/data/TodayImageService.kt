/*
 * Declares the GET request whose three path segments come from app info; returning Response lets
 * callers inspect status and cache origin.
 */
package com.pritelor.library.feature.today.data

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

internal interface TodayImageService {
    @GET("/v1/{cluster}/{appCode}/{eventCode}/today")
    suspend fun getTodayImage(
        @Path("cluster") cluster: String,
        @Path("appCode") appCode: String,
        @Path("eventCode") eventCode: String
    ): Response<TodayImageResponse>
}
