package app.action

import actions.core.ActionItem
import actions.core.ActionRegistry
import android.app.Activity
import platform.components.actions.ActionDefinitions

/**
 * Runs [action] through its type's take-over with [activity] when the take-over handles this
 * state; [next] gets the states to run after it. False when there is nothing to take over.
 */
fun tryExecute(registry: ActionRegistry, activity: Activity, action: ActionItem, next: (ActionItem) -> Unit): Boolean =
    ActionDefinitions.requiresActivity(registry, action).also {
        if (it) ActionDefinitions.handle(registry, activity, action, next)
    }
