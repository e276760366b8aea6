package app.notifications

import app.component.Payload
import app.push.favtags.PushTagService

/**
 * The push notifications of the app.
 */
interface AppComponent : Payload {

    fun getPushState(): PushState

    fun getPushTagService(): PushTagService?

    /**
     * The device's push registration: its token (name) and whether the user opted in.
     */
    interface PushState {
        fun getName(): String?
        fun isOptedIn(): Boolean
    }
}
