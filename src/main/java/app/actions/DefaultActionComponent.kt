package app.actions

import actions.core.ActionRegistry
import actions.flow.ActionExecutor

/** The app's [ActionComponent]: one registry the modules add their action types to. */
open class DefaultActionComponent : ActionComponent {
    override val registry: ActionRegistry = ActionRegistry()
    override val actionExecutor: ActionExecutor by lazy { ActionExecutor(registry) }
}
