package app.interests.actions.items

import actions.core.ActionItem
import actions.core.ActionKey
import app.component.shortcut.ObjectIdentifier
import app.interests.actions.InterestsActionType
import app.interests.data.InterestRecord

/** The interest state of one object as an action state. */
data class InterestActionItem(val interest: InterestRecord) : ActionItem {
    override val objectIdentifier: ObjectIdentifier get() = interest.objectIdentifier
    override val key: ActionKey get() = InterestsActionType
}
