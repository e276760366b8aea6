/*
 * Holds a private session item's data in the same shape as the invite session item, but implements
 * ExcludedFilterable instead.
 */
package app.schedule.model

import app.component.shortcut.ObjectIdentifier
import actions.core.ActionItem
import actions.core.ActionKey
import actions.core.ItemWithMetadata
import java.time.ZonedDateTime

/**
 * Pojo implementation of [ExcludedFilterable].
 */
data class DefaultSchedulePrivateSessionItem(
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
) : ExcludedFilterable {

    /**
     * Returns a copy with the new extraData, while every other field, including id, carries over.
     */
    override fun copyWithExtraData(extraData: Metadata): ScheduleItemCopy = copy(extraData = extraData)

    /**
     * Returns a copy with the given actions map, or with no actions map when null is passed.
     */
    override fun copyWithActions(actions: Map<ActionKey, ActionItem>?): ItemWithMetadata = copy(actions = actions)

}
