/*
 * Image URL with its width and height, mapped to and from JSON by ImageAssetJsonAdapter.
 */
package com.pritelor.library.feature.today.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageAsset(val url: String, val width: Int, val height: Int)
