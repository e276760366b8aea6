/*
 * Exposes the today image as a Flow that emits once per collection. On collection it reads the app
 * info, calls the service through a lazily built OkHttp client with a disk cache, and maps the
 * outcome to an ImageState. The cache, the client and Retrofit are created on first use, in that
 * order, and the injected builder gets the cache and a cache-control interceptor at that point.
 */
package com.pritelor.library.feature.today.data

import android.content.Context
import app.component.shortcut.AppInfoProvider
import app.net.http.interceptor.ApiHttpClient
import app.today.TodayConfig
import com.pritelor.library.feature.today.data.TodayImageSource.ImageState
import com.selbero.azimov.agenda.LogUtil
import com.squareup.moshi.JsonDataException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.File
import java.io.IOException

/**
 * Loads the today images from the remote image service, keeping a small on-disk HTTP cache.
 */
class EventbaseTodayImageStore(
    context: Context,
    private val todayConfig: TodayConfig,
    private val appInfoProvider: AppInfoProvider,
    okHttpClientBuilder: OkHttpClient.Builder = ApiHttpClient.ClientBuilder()
        .run {
            withInfoHeaders(appInfoProvider)
            withLogging()
            prepareBuilder()
        }
) : TodayImageSource {
    private val cache by lazy { Cache(File(context.cacheDir, "today_cache/"), CACHE_SIZE_BYTES) }

    private val okHttpClient: OkHttpClient by lazy {
        // Every request is rewritten with max-age set to the configured refresh interval, so a
        // cached copy younger than that is returned without a network call.
        val interceptor = Interceptor { chain ->
            // Cache the response and immediately return it if it hasn't
            // been invalid yet.
            val (interval, intervalUnit) = todayConfig.refreshInterval
            val cacheControl = CacheControl.Builder()
                .maxAge(interval, intervalUnit)
                .build()
            val response = chain.request().let {
                val request = it.newBuilder()
                    .cacheControl(cacheControl)
                    .build()
                chain.proceed(request)
            }
            // A failed response with no network part came only from the cache layer. It is closed
            // to release its body, then the request is repeated with no-cache, which makes OkHttp
            // check with the server.
            if (response.isSuccessful || response.networkResponse != null) {
                response
            } else {
                response.close()
                val noCacheControl = CacheControl.Builder()
                    .noCache()
                    .build()
                val newResponse = chain.request().let {
                    val request = it.newBuilder()
                        .cacheControl(noCacheControl)
                        .build()
                    chain.proceed(request)
                }
                newResponse
            }
        }

        // These calls change the passed-in builder itself; they run once, on the first access to
        // okHttpClient.
        okHttpClientBuilder.cache(cache)
        okHttpClientBuilder.addInterceptor(interceptor)
        okHttpClientBuilder.build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(todayConfig.baseUrl)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    override fun get(): Flow<ImageState> {
        return flow {
            try {
                val appCode: String
                val cluster: String
                val eventCode: String
                // A missing appCode becomes an empty string. A null or empty cluster or event code
                // emits a single Failure and ends the flow through return@flow before any network
                // call.
                with(appInfoProvider.createAppInfo()) {
                    appCode = this.appCode.orEmpty()
                    cluster = this.cluster?.ifEmpty { null } ?: run {
                        emit(
                            ImageState.Failure(
                                IllegalStateException("No cluster group found.")
                            )
                        )
                        return@flow
                    }
                    eventCode = this.eventCode?.ifEmpty { null } ?: run {
                        emit(
                            ImageState.Failure(
                                IllegalStateException("No event code found.")
                            )
                        )
                        return@flow
                    }
                }
                // Setup response or failure and emit
                emit(fetchTodayImage(cluster, appCode, eventCode))
            } catch (e: IOException) {
                // Only these three exception types become a Failure; any other exception
                // propagates to the collector.
                LogUtil.logTaggedErrorWithThrowable(
                    "EventbaseTodayImageService",
                    "Error when retrieving image data",
                    e
                )
                emit(ImageState.Failure(e))
            } catch (e: HttpException) {
                LogUtil.logTaggedErrorWithThrowable(
                    "EventbaseTodayImageService",
                    "Error when retrieving image data",
                    e
                )
                emit(ImageState.Failure(e))
            } catch (e: JsonDataException) {
                LogUtil.logTaggedErrorWithThrowable(
                    "EventbaseTodayImageService",
                    "Error when retrieving image data",
                    e
                )
                emit(ImageState.Failure(e))
            }
        }
    }

    private suspend fun fetchTodayImage(
        cluster: String,
        appCode: String,
        eventCode: String
    ): ImageState {
        val response = retrofit.create(TodayImageService::class.java)
            .getTodayImage(
                cluster,
                appCode,
                eventCode
            )

        // A null body or null data gives a Failure wrapping the response. With data present, a
        // missing network response means it was served straight from cache, and a network 304
        // means the server confirmed the cached copy; both give NotModified. Only a network
        // response that is neither gives Success.
        return response.body()?.data?.let {
            if (!response.isSuccessful) {
                ImageState.Failure(HttpException(response))
            } else if (response.raw().networkResponse == null) {
                ImageState.NotModified(it)
            } else if (response.raw().networkResponse?.code == 304) {
                ImageState.NotModified(it)
            } else {
                ImageState.Success(it)
            }
        } ?: ImageState.Failure(HttpException(response))
    }

    companion object {
        // 1MB response cache.
        private val CACHE_SIZE_BYTES = 1024L * 1024L
    }
}
