package platform.components.actions

import actions.core.ActionItem
import actions.core.ActionRegistry
import android.app.Activity
import app.core.action.framework.ActionRenderer
import app.core.action.framework.ActionTakeOver
import shared.actions.core.model.view.ActionViewDefinition
import shared.actions.core.model.view.node.ViewNode
import shared.core.actions.model.ActionViewStyle

/** What the views do with an action through the type its key registered. */
@Suppress("UNCHECKED_CAST")
object ActionDefinitions {

    private fun takeOver(registry: ActionRegistry, action: ActionItem) =
        registry[action.key]?.takeOver as ActionTakeOver<ActionItem>?

    /** The view of [action] in [style]; an empty one when its type draws nothing. */
    fun createViewDefinition(registry: ActionRegistry, style: ActionViewStyle, action: ActionItem): ActionViewDefinition =
        (registry[action.key]?.renderer as ActionRenderer<ActionItem>?)?.render(action, style)
            ?: ActionViewDefinition(object : ViewNode() {})

    /** Whether a view must act on [action]: its type's take-over handles this state (the other states only redraw rows). */
    fun isActionAvailable(registry: ActionRegistry, action: ActionItem): Boolean = requiresActivity(registry, action)

    fun requiresActivity(registry: ActionRegistry, action: ActionItem): Boolean =
        takeOver(registry, action)?.shouldHandle(action) == true

    /** Lets the type's take-over handle [action] with [activity]; [callback] gets the states to run next. */
    fun handle(registry: ActionRegistry, activity: Activity, action: ActionItem, callback: (ActionItem) -> Unit) {
        takeOver(registry, action)?.takeIf { it.shouldHandle(action) }?.takeOver(activity, action, callback)
    }
}
