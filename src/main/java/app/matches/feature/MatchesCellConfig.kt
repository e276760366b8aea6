/*
 * Describes what a matches list cell shows: visibility flags, the subtype lists used for
 * thumbnails and rating buttons, and the cell icon.
 */
package app.matches.feature

import android.graphics.drawable.Drawable

interface MatchesCellConfig {

    val isShowFavoriteEnabled: Boolean

    val isShowTimeEnabled: Boolean

    val isShowVenueEnabled: Boolean

    val isShowPhraseEnabled: Boolean

    val thumbnailSubtypes: List<String>

    val ratingSubtypes: List<String>

    val icon: Drawable
}
