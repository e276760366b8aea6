/*
 * Builds a Coil ImageLoader whose OkHttp client carries the same info headers and logging as the
 * API client. Its interceptor turns a list of ImageAsset entries into one URL before loading. The
 * URL is the asset nearest the target pixel size, or the largest one when the original size is
 * requested.
 */
package com.pritelor.library.feature.today.data

import android.content.Context
import app.component.shortcut.AppInfoProvider
import app.net.http.interceptor.ApiHttpClient
import coil.ComponentRegistry
import coil.ImageLoader
import coil.intercept.Interceptor
import coil.request.ImageResult
import coil.size.OriginalSize
import coil.size.PixelSize
import coil.size.Size
import coil.util.CoilUtils
import kotlin.math.abs

class ImageLoaderProvider(
    private val context: Context,
    private val appInfoProvider: AppInfoProvider
) {
    fun createImageLoader() = ImageLoader.Builder(context)
        // Bring in a client extremely similar to the one used by Retrofit.
        .okHttpClient {
            ApiHttpClient.ClientBuilder()
                .withInfoHeaders(appInfoProvider)
                .withLogging()
                .prepareBuilder()
                .cache(CoilUtils.createDefaultCache(context))
                .build()
        }
        .componentRegistry(
            ComponentRegistry.Builder()
                .add(ImageAssetInterceptor())
                .build()
        )
        .build()

    private class ImageAssetInterceptor : Interceptor {
        override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
            // Request data that is not a list gives an empty list here, which makes selectUrl
            // throw. The element type is not checked at runtime, so any List passes the filter and
            // is flattened.
            val url = selectUrl(
                listOf(chain.request.data).filterIsInstance<List<ImageAsset>>().flatten(),
                chain.size
            )

            val request = chain.request.newBuilder()
                .data(url)
                .build()

            return chain.proceed(request)
        }

        fun selectUrl(data: List<ImageAsset>, size: Size): String {
            return if (data.isEmpty()) {
                throw IllegalArgumentException("Provided with an empty ImageAsset to load")
            } else when (size) {
                // Select the closest matching.
                is PixelSize -> pickClosestAsset(data, size)
                // Select the largest asset.
                is OriginalSize -> pickLargestAsset(data)
            }
        }

        // The score is the width distance plus the height distance. For a 100x100 target, an asset
        // of 90x120 scores 30 and beats 200x100, which scores 100. Because the comparison is
        // strict, the earliest asset wins a tie.
        private fun pickClosestAsset(data: List<ImageAsset>, size: PixelSize): String {
            // Pick the asset whose dimensions are closest to the requested size.
            var bestGuess = data.first()
            var bestGuessScore = Int.MAX_VALUE
            for (asset in data) {
                val score = abs(asset.width - size.width) + abs(asset.height - size.height)
                if (bestGuessScore > score) {
                    bestGuess = asset
                    bestGuessScore = score
                }
            }
            return bestGuess.url
        }

        // The widest and tallest assets are tracked separately, both starting from the last asset;
        // ties keep the current pick. If they differ, bestHeight wins only when heightDifference
        // is strictly smaller. For example, A at 800x400 and B at 600x600 give 200 and 200, so A,
        // the widest, is returned.
        private fun pickLargestAsset(data: List<ImageAsset>): String {
            var bestHeight = data.last()
            var bestWidth = data.last()
            for (asset in data) {
                if (asset.width > bestWidth.width) {
                    bestWidth = asset
                }
                if (asset.height > bestHeight.height) {
                    bestHeight = asset
                }
            }
            return if (bestWidth == bestHeight) {
                bestWidth
            } else {
                val heightDifference = abs(bestHeight.width - bestWidth.width)
                val widthDifference = abs(bestHeight.height - bestWidth.height)
                if (heightDifference < widthDifference) {
                    bestHeight
                } else {
                    bestWidth
                }
            }.url
        }
    }
}
