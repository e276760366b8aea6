/*
 * Exposes today's image as a flow of states: fresh data, a failure with an optional cause, or a
 * not-modified result that still carries data.
 */
package com.pritelor.library.feature.today.data

import kotlinx.coroutines.flow.Flow

interface TodayImageSource {
    fun get(): Flow<ImageState>

    sealed class ImageState {
        data class Success(val data: TodayImageResponse.Data) : ImageState()
        data class Failure(val reason: Throwable? = null) : ImageState()
        data class NotModified(val data: TodayImageResponse.Data) : ImageState()
    }
}
