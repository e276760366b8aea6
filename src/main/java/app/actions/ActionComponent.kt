package app.actions

import actions.core.ActionRegistry
import app.component.Payload

/**
 * The actions of the app (favourite, reminder, registration...): modules register their action
 * types in its registry.
 */
interface ActionComponent : Payload {
    val registry: ActionRegistry
}
