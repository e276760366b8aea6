package actions.core

import app.component.shortcut.ObjectIdentifier

/** The type of an action (favourite, reminder, link, registration...); name is its configuration id. */
interface ActionKey {
    val name: String
}

/** The state of one action type for one object (a session's favourite, its link...). */
interface ActionItem {
    val objectIdentifier: ObjectIdentifier
    val key: ActionKey
}

/** An action type with the predicate that tells which of its states match (schedule action filters). */
open class Action(val key: ActionKey, val matcher: (ActionItem) -> Boolean)

/** An item that carries the states of its actions and can be copied with new ones. */
interface ItemWithMetadata {
    val actions: Map<ActionKey, ActionItem>?
    fun copyWithActions(actions: Map<ActionKey, ActionItem>?): ItemWithMetadata
}
