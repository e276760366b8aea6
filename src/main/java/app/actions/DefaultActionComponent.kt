package app.actions

import actions.core.ActionRegistry

/** The app's [ActionComponent]: one registry the modules add their action types to. */
open class DefaultActionComponent : ActionComponent {
    override val registry: ActionRegistry = ActionRegistry()
}
