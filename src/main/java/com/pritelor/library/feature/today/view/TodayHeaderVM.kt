/*
 * Header state: an optional greeting and optional background images, plus carousel cards that
 * default to empty.
 */
package com.pritelor.library.feature.today.view

import com.pritelor.library.feature.today.data.ImageAsset

data class TodayHeaderVM(
    val greeting: String? = null,
    val backgroundImage: List<ImageAsset>? = null,
    /**
     * Cards for the horizontal carousel.
     */
    val cards: List<ListItem> = emptyList(),
)
