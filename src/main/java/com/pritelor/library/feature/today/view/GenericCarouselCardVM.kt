package com.pritelor.library.feature.today.view

/**
 * Holds a carousel card's three texts and the intent sent when it is tapped.
 */
data class GenericCarouselCardVM(

    override val id: Any,

    val header: String,

    val body: String,

    val action: String,

    val intent: CardIntent
) : ListItem
