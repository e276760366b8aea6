package app.schedule.model

import actions.core.ActionItem
import actions.core.ActionKey
import actions.core.ItemWithMetadata
import app.component.shortcut.ObjectIdentifier
import app.filter.MapFilterable
import app.filter.TreeFilterable
import app.schedule.model2.NamedScheduleItem

/**
 * A session of the schedule that the filters apply to: the category filters match its
 * categoryIds, the time filter its start and stop, the action filters its action states.
 */
interface FilteredSessionItem : NamedScheduleItem, TreeFilterable, MapFilterable, ScheduleItemCopy, ItemWithMetadata {
    val title: String
    val categoryIds: List<ObjectIdentifier>
    val timeDisplay: String?
    val subtitle: String? get() = null
    override val name: String get() = title
    /** A session sorts and groups by its own start, not by its day. */
    override val startTime: java.time.ZonedDateTime get() = timeStart
    override val nodes: List<ObjectIdentifier> get() = categoryIds
    override val valueMap: Map<ActionKey, ActionItem> get() = actions.orEmpty()
}
