/*
 * A public session as an immutable data value. Its two copy overrides let extra-data merging and
 * action updates produce a changed copy with every other field kept, so equality and hashing cover
 * the new values.
 */
package app.schedule.model

import actions.core.ActionItem
import actions.core.ActionKey
import actions.core.ItemWithMetadata
import app.component.shortcut.ObjectIdentifier
import java.time.ZonedDateTime

/** A public session of the schedule. */
data class SessionItem(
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
) : FilteredSessionItem {
    override fun copyWithExtraData(extraData: Metadata): ScheduleItemCopy = copy(extraData = extraData)

    /**
     * Only actions change; the copy is still a SessionItem, returned under the ItemWithMetadata
     * type.
     */
    override fun copyWithActions(actions: Map<ActionKey, ActionItem>?): ItemWithMetadata = copy(actions = actions)
}
