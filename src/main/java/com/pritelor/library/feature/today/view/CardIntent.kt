package com.pritelor.library.feature.today.view

import android.net.Uri
import app.schedule.model2.AuthStatus

/**
 * What a tap on a today row asks for: a change of sign-in state, or opening a path of the app.
 */
sealed class CardIntent {
    data class Auth(val status: AuthStatus) : CardIntent()
    data class Link(val uri: Uri) : CardIntent()
}

typealias ItemClick = CardIntent

/** Id of the link card that stands in the list while it has nothing else. */
object PlaceholderId

/** Id of the (single) simple card. */
object SimpleCardId
