package app.notifications

import app.component.Payload

/**
 * The push notifications of the app.
 */
interface AppComponent : Payload {

    fun getPushState(): PushState

    /**
     * The device's push registration: its token (name) and whether the user opted in.
     */
    interface PushState {
        fun getName(): String?
        fun isOptedIn(): Boolean
    }
}
