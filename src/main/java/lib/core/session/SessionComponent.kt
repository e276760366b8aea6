package lib.core.session

import app.analytics.AnalyticsComponent
import app.analytics.AnalyticsTrackUseCase
import app.component.Payload
import app.component.shortcut.ProductManager
import com.pritelor.core.user.UserAccount2

/**
 * The signed-in session: the user the last login or token refresh stored, the user serial the
 * encryption is bound to, and the analytics the login is reported to.
 */
class SessionComponent : Payload {

    val sessionStore = SessionStore()

    val encryption = Encryption()

    val analytics: AnalyticsTrackUseCase
        get() = ProductManager.getInstance().getComponent(AnalyticsComponent::class.java).analyticsTrackUseCase

    class SessionStore {
        @Volatile
        var user: UserAccount2? = null
    }

    class Encryption {
        @Volatile
        var serial: Long = 0L
    }
}
