package app.actions

import actions.core.ActionRegistry
import actions.flow.ActionExecutor
import app.action.view.ActionDimensionProvider
import app.component.Payload

/**
 * The actions of the app (favourite, reminder, registration...): modules register their action
 * types in its registry.
 */
interface ActionComponent : Payload {
    val registry: ActionRegistry
    /** Runs an action through the handler its type registered. */
    val actionExecutor: ActionExecutor
    /** Theme values of the action views; by default no wait-list badge. */
    fun actionDimensionProvider(): ActionDimensionProvider = ActionDimensionProvider { null }
}
