/*
 * Sends login-email requests over HTTP through Retrofit. The init block builds one Retrofit
 * instance with Gson conversion and RxJava2 adapting. Each send wraps the event code and email in
 * a request body and passes the token alongside.
 */
package login.remote

import e.c.network.AttendeeMagicLinkApi
import io.reactivex.Single
import login.model.SendEmailResult
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitLoginService(okHttpClient: OkHttpClient, baseUrl: String) : LoginService {
    private val retrofit: Retrofit

    override fun sendLoginEmail(eventCode: String, email: String, token: String?): Single<SendEmailResult> {
        val request = LoginEmailRequest(eventCode, email)
        // onErrorReturn follows map, so both network and mapping errors end as an unsuccessful
        // result instead of an error signal.
        return this.retrofit.create(AttendeeMagicLinkApi::class.java).requestMagicLink(request, token).map(LoginResponseMapper.instance).onErrorReturn(LoginErrorMapper.instance)
    }

    init {
        val builder = Retrofit.Builder()
        builder.baseUrl(baseUrl)
        builder.client(okHttpClient)
        builder.addConverterFactory(GsonConverterFactory.create())
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        this.retrofit = builder.build()
    }
}
