package app.interests.actions

import actions.core.ActionKey

/** The interest action ("interests" in the configuration). */
object InterestsActionType : ActionKey {
    override val name: String = "interests"
}
