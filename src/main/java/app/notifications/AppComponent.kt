package app.notifications

import app.component.Payload
import app.consent.ConsentManager
import app.core.push.inbox.source.MessageSource
import app.feature.Feature
import app.push.favtags.PushTagService

/**
 * The push notifications of the app.
 */
interface AppComponent : Payload {

    /**
     * The device's push state: its channel id (name) and whether the user opted in.
     */
    fun getPushState(): ConsentManager

    /**
     * The push tags of this device; null when the app has no push service.
     */
    val pushTagService: PushTagService?

    val pushRegistration: PushRegistration

    /**
     * The tags feature: named-user tag groups are only changed while it is enabled.
     */
    fun tagsFeature(): Feature

    fun getInboxStrings(): InboxStrings

    /** The push inbox's messages (the side menu's inbox row shows their unread count). */
    fun inbox(): MessageSource

    /**
     * The push features the app offers: push on the user's location and on the favourites.
     */
    fun getFeatures(): Features

    /**
     * The push token sent with the login, under its parameter name; no token, no parameter.
     */
    interface PushRegistration {
        val token: String?
        val parameterName: String
    }

    interface Features {
        val isLocationEnabled: Boolean
        val isFavoritesEnabled: Boolean
    }

    /**
     * Titles of the inbox's empty and error states.
     */
    interface InboxStrings {
        fun getEmptyTitle(): String
        fun getErrorTitle(): String
    }
}
