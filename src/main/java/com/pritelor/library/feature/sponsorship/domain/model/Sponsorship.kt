package com.pritelor.library.feature.sponsorship.domain.model

/**
 * The schedule's sponsorship promo: how often it is shown (every displayInterval schedule rows), its
 * assets, and when the fetched data expires (epoch millis).
 */
data class Sponsorship(val configuration: Configuration, val assets: List<Asset>, val expiresAt: Long) {
    data class Configuration(val displayInterval: Int)

    data class Asset(val images: List<Image>, val altText: String, val altTextColor: String, val link: String, val color: String) {
        data class Image(val url: String, val width: Int, val height: Int)
    }
}
