/*
 * Holds an invite session item's data as an immutable value; actions and every field after
 * categoryIds default to null when omitted.
 */
package app.schedule.model

import app.component.shortcut.ObjectIdentifier
import actions.core.ActionItem
import actions.core.ActionKey
import actions.core.ItemWithMetadata
import java.time.ZonedDateTime

/**
 * Pojo implementation of [InviteSessionItem].
 */
data class DefaultScheduleInviteSessionItem(
    override val id: ObjectIdentifier,
    override val title: String,
    override val day: ZonedDateTime,
    override val timeStart: ZonedDateTime,
    override val timeStop: ZonedDateTime,
    val venue: String?,
    override val categoryIds: List<ObjectIdentifier>,
    override val actions: Map<ActionKey, ActionItem>? = null,
    val extraData: Metadata = null,
    val pictureUrl: String? = null,
    override val subtitle: String? = null,
    override val timeDisplay: String? = null,
) : InviteSessionItem {

    /**
     * Returns a new instance with only extraData replaced, so the item it is called on stays
     * unchanged.
     */
    override fun copyWithExtraData(extraData: Metadata): ScheduleItemCopy {
        return copy(extraData = extraData)
    }

    /**
     * Follows the same pattern for actions; passing null gives a copy with no actions map.
     */
    override fun copyWithActions(actions: Map<ActionKey, ActionItem>?): ItemWithMetadata {
        return copy(actions = actions)
    }

}
