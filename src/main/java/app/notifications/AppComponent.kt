package app.notifications

import app.component.Payload
import app.consent.ConsentManager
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

    /**
     * The push token sent with the login, under its parameter name; no token, no parameter.
     */
    interface PushRegistration {
        val token: String?
        val parameterName: String
    }

    /**
     * Titles of the inbox's empty and error states.
     */
    interface InboxStrings {
        fun getEmptyTitle(): String
        fun getErrorTitle(): String
    }
}
