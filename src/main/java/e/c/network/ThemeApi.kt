/*
 * Retrofit GET for a theme document addressed by cluster, app code, event code and feature key,
 * sending a known ETag for a conditional fetch.
 */
package e.c.network

import e.c.network.theme.ThemeServiceResponse
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface ThemeApi {

  /**
   * Returning Response rather than the body lets callers read the status, such as a 304 with no
   * body after a matching If-None-Match.
   */
  @GET("v1/{cluster}/{appcode}/{event}/{feature}")
  fun fetchTheme(
    @Path("cluster") cluster: String,
    @Path("appcode") appCode: String,
    @Path("event") eventCode: String,
    @Path("feature") key: String,
    @Header("If-None-Match") eTag: String?
  ): Single<Response<ThemeServiceResponse>>
}
