package com.pritelor.library.feature.recommendations.screen.view.model

/** The header row of a recommendation list: its text and image, or hidden. */
class HeaderViewModel(private val title: String, private val imageUri: String, val isHidden: Boolean) {
    fun title(): String = title

    fun imageUri(): String = imageUri
}
