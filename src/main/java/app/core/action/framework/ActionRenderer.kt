package app.core.action.framework

import actions.core.ActionItem
import android.app.Activity
import shared.actions.core.model.view.ActionViewDefinition
import shared.core.actions.model.ActionViewStyle

/** Draws a state of an action type in one of the action view styles. */
interface ActionRenderer<T : ActionItem> {
    fun render(action: T, style: ActionViewStyle): ActionViewDefinition
}

/** Handles, with the activity on screen, the states of an action type that need one. */
interface ActionTakeOver<T : ActionItem> {
    fun shouldHandle(action: T): Boolean
    /** [callback] gets the follow-up states to run. */
    fun takeOver(activity: Activity, action: T, callback: (T) -> Unit) {}
}
