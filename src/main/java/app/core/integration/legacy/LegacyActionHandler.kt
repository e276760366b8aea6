package app.core.integration.legacy

import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.events.NavigationRequest

/**
 * A request carrying a link when no main shell is there to show it as an alert: its link is opened.
 */
open class LegacyActionHandler {

    open fun handle(request: NavigationRequest) {
        ActionDispatcher.post(request.destination)
    }
}
