package app.interests

import actions.core.Action
import actions.core.ActionItem
import app.interests.actions.InterestsActionType
import app.interests.actions.items.InterestActionItem
import app.interests.data.InterestState

/**
 * Defines an action handler to allow for the persisting of
 * interested and locked states.
 */
object InterestsRegistration : Action(InterestsActionType, ActionFilterPredicate) {
    object ActionFilterPredicate : (ActionItem) -> Boolean {
        override fun invoke(action: ActionItem): Boolean {
            // Only InterestActionItem values in the Interested or Locked state pass; other states
            // and other item types are filtered out.
            return action is InterestActionItem && action.interest.state in arrayOf(
                    InterestState.Interested,
                    InterestState.Locked
            )
        }
    }
}
