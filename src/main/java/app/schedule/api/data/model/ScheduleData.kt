package app.schedule.api.data.model

import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import java.time.ZonedDateTime

/** A session row of the schedule database (event table). */
data class SessionData(
    val eventIdentifier: String,
    val name: String,
    val startDate: ZonedDateTime,
    val stopDate: ZonedDateTime,
    val imageQuery: String?,
    val location: String?,
    val sortName: String?,
    val categories: List<ObjectIdentifier>,
    val className: String?,
    val timeDisplay: String? = null,
)

/** A session or venue category (event_category / venue_category). */
data class Category(val id: String, val title: String, val colorString: String?, val imageId: Int?)

/** Sessions between two times and of some categories; a null part does not filter. */
data class EventFilter(val timeStart: ZonedDateTime?, val timeStop: ZonedDateTime?, val categoryIds: List<String>?)

/** One data_extensions value of an object. */
data class ExtraDataItem(val id: String, val key: String, val value: String?, val type: ObjectType)

/** A ranked session and its featured phrase. */
data class FeaturedPhrase(val id: ObjectIdentifier, val phrase: String?)
