package app.greeting.today

import app.schedule.model.FilteredSessionItem
import app.schedule.model2.NamedScheduleItem

/** A card of the today feed. */
sealed interface TodayCard

/** A text card whose action asks to sign in. */
data class SimpleCard(val header: String, val body: String, val action: String) : TodayCard

/** A text card whose action opens the schedule. */
data class LinkCard(val header: String, val body: String, val action: String) : TodayCard

/** A session of today. */
data class SessionCard(val session: FilteredSessionItem) : TodayCard

/** Another schedule item of today, shown by the transformer of its object type. */
data class ScheduleItemCard(val item: NamedScheduleItem) : TodayCard
