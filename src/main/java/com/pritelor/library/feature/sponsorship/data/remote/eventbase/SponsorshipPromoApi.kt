/*
 * Retrofit interface with one suspend GET that fills the cluster, app code and event path segments
 * and returns the sponsorship promo response.
 */
package com.pritelor.library.feature.sponsorship.data.remote.eventbase

import retrofit2.http.GET
import retrofit2.http.Path

interface SponsorshipPromoApi {
	@GET("/v1/{cluster}/{appcode}/{event}/schedule/promo")
	suspend fun fetchPromo(
		@Path("cluster") cluster: String,
		@Path("appcode") appcode: String,
		@Path("event") event: String
	): EventbaseSponsorshipResponse
}
