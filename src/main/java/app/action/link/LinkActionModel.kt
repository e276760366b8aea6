package app.action.link

import actions.core.ActionItem
import app.component.shortcut.ObjectIdentifier
import e.c.n.a.g.link.LinkActionType

/**
 * Data model representing a link action with its associated properties.
 * Implements the [ActionItem] interface.
 *
 * @property objectIdentifier Object identifier for this object.
 * @property type The type of link action represented by this instance.
 * @property url Customized url associated with this object and type, or `null` if none is set.
 * @property isOpening Opening state of this link action.
 */
data class LinkActionModel(
    override val objectIdentifier: ObjectIdentifier,
    override val key: LinkActionType,
    val url: String? = null,
    val isOpening: Boolean = false
) : ActionItem
