package com.pritelor.proxy.retrofit

import android.app.Application
import app.net.http.interceptor.HttpsUpgradeInterceptor
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import standin.StandInServer
import java.io.File

/** Proxy replies over the app's HTTP client (http upgraded to https), read from the body or the error body. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProxyApiServiceImplTest {
    /**
     * These endpoints exist only for this test. Each one returns the raw Response, so a non-2xx
     * reply reaches getRegistration as a value instead of throwing an HTTP exception.
     */
    interface Calls {
        @GET("v1/websurveys/standin") suspend fun surveys(@Query("sso_token") token: String): Response<ProxyRegistrationGetResponse>
        @POST("v1/live/authenticate/") suspend fun login(@Body body: RequestBody): Response<ProxyRegistrationGetResponse>
    }

    @Test fun readsBodyOrErrorBody() = runBlocking {
        val server = StandInServer(File(System.getProperty("java.io.tmpdir"), "standin-test")).start()
        try {
            // The base URL is plain http, and every request passes through the client's
            // HttpsUpgradeInterceptor, so the calls take the app's upgrade path before reaching
            // the server.
            val retrofit = Retrofit.Builder().baseUrl("http://127.0.0.1:${StandInServer.PORT}/")
                .client(OkHttpClient.Builder().addInterceptor(HttpsUpgradeInterceptor()).build())
                .addConverterFactory(MoshiConverterFactory.create()).build()
            val calls = retrofit.create(Calls::class.java)
            val service = ProxyApiServiceImpl(retrofit)

            // The !! fails the test with a NullPointerException if the 401 error body was not
            // turned into a reply.
            val reply = service.getRegistration(calls.surveys("unknown"))!!
            assertEquals("Not logged in" to 401, reply.msg to reply.errorCode)
            // A 401 whose error body lacks the required msg decodes to nothing.
            val failed = calls.login("""{"user":"attendee@example.com","pass":"wrong"}""".toRequestBody())
            assertEquals(401, failed.code())
            assertNull(service.getRegistration(failed))
        } finally {
            // Runs on both success and failure, so a failed assertion does not leave the server
            // running for the next test.
            server.stop()
        }
    }
}
