package app.action.layout

import actions.core.ActionKey

/**
 * Configuration for the action layout.
 *
 * @property primaryActions Set of primary action types.
 * @property secondaryActions Set of secondary action types.
 */
data class ActionLayoutConfig(
    val primaryActions: Set<ActionKey> = emptySet(),
    val secondaryActions: Set<ActionKey> = emptySet(),
)
