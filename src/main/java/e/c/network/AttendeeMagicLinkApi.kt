/*
 * Retrofit call that POSTs a LoginEmailRequest as JSON to request a magic link. The reCAPTCHA
 * token travels in a header, and the reply carries no body, only a status.
 */
package e.c.network

import io.reactivex.Single
import login.remote.LoginEmailRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface AttendeeMagicLinkApi {

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("v4/public/attendees/magic-link")
    fun requestMagicLink(
      @Body loginEmailRequest: LoginEmailRequest,
      @Header("g-recaptcha-response") recaptchaResponse: String?
    ): Single<Response<Void?>>
}
